package events

/**
 * Posted on the app's bus (BusProvider) when the signed-in user logs out, so that running
 * assignment downloads and lists drop what belongs to that user.
 */
class LogoutEvent
