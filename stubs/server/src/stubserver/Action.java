package stubserver;

/** One backend action, reached by its mod and action fields. */
public interface Action {
    String handle(Req r) throws Fail;
}
