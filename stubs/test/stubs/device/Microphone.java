// Part of the device stand-in (Device): the microphone (to be written).
package stubs.device;

final class Microphone {

    private Microphone() {
    }

    static void install() {
    }
}
