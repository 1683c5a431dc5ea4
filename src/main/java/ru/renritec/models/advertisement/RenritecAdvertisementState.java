/*
 * Two states: no advertisement, or an advertisement in progress.
 */
package ru.renritec.models.advertisement;

public enum RenritecAdvertisementState {
	NoneAdvertisementState,
	ProgressAdvertisementState
}
