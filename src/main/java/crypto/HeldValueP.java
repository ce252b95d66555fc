package crypto;

/**
 * A value record of the component's settings lists, kept in holders that clone it.
 */
public final class HeldValueP extends AbstractCookie {
}
