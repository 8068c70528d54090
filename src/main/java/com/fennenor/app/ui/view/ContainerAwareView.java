package com.fennenor.app.ui.view;

/**
 * A view that paints itself with the container colors and can be told to repaint when they change
 * (ColorUtil.updateContainerColors).
 */
public interface ContainerAwareView {

    void onContainerUpdated();
}
