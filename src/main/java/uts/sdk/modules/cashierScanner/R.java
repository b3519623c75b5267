package uts.sdk.modules.cashierScanner;

public final class R {
    private R() {
    }
}
