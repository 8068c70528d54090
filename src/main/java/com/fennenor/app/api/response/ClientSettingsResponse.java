/*
 * Typed body of the client settings request, wrapping one ClientSettings.
 */
package com.fennenor.app.api.response;

import com.fennenor.app.api.model.ClientSettings;
import com.fennenor.app.rest.dto.BaseObjectWrapper;

public class ClientSettingsResponse extends BaseObjectWrapper<ClientSettings> {
}
