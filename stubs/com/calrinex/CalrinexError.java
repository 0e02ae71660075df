package com.calrinex;

/** Stand-in for the Calrinex SDK: the errors that its calls report. */
public enum CalrinexError {
	None, AccountBanned, AlreadyRegistered, AlreadyInvited, AuthFailed, InvalidAPIParameter,
	InvalidGameToken, Maintenance, NetworkFlightMode, NetworkUnAvailable, NotRegistered,
	ObjectNotFound, PhoneNumberLoginWithout3G, ServerFailed, ServerTooBusy
}
