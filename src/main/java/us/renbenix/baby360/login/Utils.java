package us.renbenix.baby360.login;

/**
 * Helpers of the sign-in screens.
 */
public class Utils {

    public static class PhoneFormatUtils {

        /**
         * An 11-digit mobile number in groups of 3, 4 and 4 digits ("138 0013 8000"); any other
         * text as it is.
         */
        public static String getPhoneNumber(String phoneNumber) {
            if (phoneNumber == null || phoneNumber.length() != 11) {
                return phoneNumber;
            }
            return phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " "
                    + phoneNumber.substring(7);
        }
    }
}
