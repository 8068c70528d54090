/*
 * Carries no payload of its own, only DTO's header and milestones.
 */
package com.fennenor.app.rest.dto;

public class ResetPasswordResponseDTO extends DTO {
}
