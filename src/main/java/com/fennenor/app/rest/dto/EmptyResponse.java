package com.fennenor.app.rest.dto;

/**
 * Envelope with no payload; only the header is read.
 */
public class EmptyResponse extends DTO {
}
