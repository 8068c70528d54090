package com.fennenor.app.components.tutorials.model;

import com.fennenor.app.rest.dto.DTO;

/**
 * Only the arrival of a response is used; its body is not read.
 */
public class TutorialsResponse extends DTO {
}
