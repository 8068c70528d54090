package com.fennenor.app.components.translations.model;

import com.fennenor.app.rest.dto.BaseObjectWrapper;

import java.util.Map;

/**
 * Results map a locale code ("pt_BR", "en") to the texts of that locale, keyed by string name.
 */
public class TranslationsResponse extends BaseObjectWrapper<Map<String, Map<String, String>>> {
}
