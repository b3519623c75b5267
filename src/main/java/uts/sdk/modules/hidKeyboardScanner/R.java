package uts.sdk.modules.hidKeyboardScanner;

public final class R {
    private R() {
    }
}
