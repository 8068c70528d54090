/*
 * Typed body of the packages request, wrapping a single Packages value.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.api.model.Packages;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

public class PackagesResponse extends BaseObjectWrapper<Packages> {
}
