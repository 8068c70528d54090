/*
 * Typed body of the available-containers request: BaseObjectWrapper parameterized with a list of
 * Container.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.api.model.Container;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.ArrayList;

public class AvailableContainersResponse extends BaseObjectWrapper<ArrayList<Container>> {
}
