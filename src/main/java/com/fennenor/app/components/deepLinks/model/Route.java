/*
 * Holds a module name, its parameters and an anchor. The anchor field also stores the
 * external-link marker, so setExternalLink replaces any anchor set earlier.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.util.Optional;

import java.io.Serializable;
import java.util.Map;

public class Route implements Serializable
{
    private String anchor;
    private String module;
    private Map<String,String> parameters;

    public void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }

    public Route(String module, Map<String,String> parameters)
    {
        this.module = module;
        this.parameters = parameters;
    }

    /**
     * true sets the anchor to "#externalRouting" and false clears it to null; returns this so the
     * call can be chained after the constructor.
     */
    public Route setExternalLink(boolean externalLink)
    {
        this.anchor = externalLink? "#externalRouting" : null;
        return this;
    }

    public String getModule() {
        return module;
    }

    public Map<String,String> getParameters() {
        return parameters;
    }

    public Optional<String> getAnchor() {
        return new Optional<>(anchor);
    }
}
