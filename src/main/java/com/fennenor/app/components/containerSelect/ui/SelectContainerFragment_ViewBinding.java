/*
 * ButterKnife binding for SelectContainerFragment. The constructor fills the fragment's email
 * field, next button, background, text and image views from the given view, and sends next-button
 * clicks to submit. Unbind nulls every field and detaches the listener. The binding must be
 * created before unbind is called, and unbind works only once.
 */
package com.fennenor.app.components.containerSelect.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennenor.app.R;
import com.fennenor.app.ui.view.ContainerEditText;
import com.fennenor.app.ui.view.ContainerTextView;

public class SelectContainerFragment_ViewBinding implements Unbinder {
  private SelectContainerFragment target;

  private View nextView;

  @UiThread
  public SelectContainerFragment_ViewBinding(final SelectContainerFragment target, View source) {
    this.target = target;

    View view;
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'emailEditText'", ContainerEditText.class);
    // The next button is both a field and a click target, so it is found once as a plain View and
    // then cast. The same view keeps the listener and is later detached.
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'submit'");
    target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ScrollView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", ContainerTextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    SelectContainerFragment target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run on nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.nextButton = null;
    target.background = null;
    target.textView = null;
    target.imageView = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
