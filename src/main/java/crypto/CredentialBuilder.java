package crypto;

final class CredentialBuilder extends ActivatableState {

    public final String build(String user, String domain, String token) {
        String raw = token + '\u0000' + user + '\u0000' + domain;
        if (state != -1) {
            raw = Base64Codec.transformString(state, raw);
        }
        return raw;
    }

}
