// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

/** An error answer: errormsg and errorcode of the app's protocol. */
public class Fail extends Exception {
    public final int code;

    public Fail(String msg) {
        this(msg, 1);
    }

    public Fail(String msg, int code) {
        super(msg);
        this.code = code;
    }
}
