package device;

/**
 * The outcome of the last device-registration check: the status code the registration service
 * answered with (see RegistrationStatus).
 */
public class RegistrationState {

    public enum RegistrationStatus {
        /** The device is registered for the user. */
        REGISTERED(200),
        /** The service does not know this device for the user. */
        NOT_FOUND(404),
        /** The user already has as many devices registered as allowed. */
        LIMIT_REACHED(409);

        private final int code;

        RegistrationStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final int code;

    public RegistrationState(int code) {
        this.code = code;
    }

    public RegistrationState(RegistrationStatus status) {
        this(status.getCode());
    }

    public int getCode() {
        return code;
    }
}
