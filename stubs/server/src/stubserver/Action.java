// Part of the stand-in for the app's backend, which can't be had here (see StubServer).
package stubserver;

/** One backend action, reached by its mod and action fields. */
public interface Action {
    String handle(Req r) throws Fail;
}
