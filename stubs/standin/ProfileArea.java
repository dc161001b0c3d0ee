package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's profile registration, which cannot be reached here: the users whose
 * profile is not registered yet, for whom the mobile API's {@code User.Check} answers error 2000.
 * Every user has a profile unless a test's own {@link #requireProfile} call says otherwise;
 * {@link #register} is what the profile page (opened by the init screen) does when it is sent.
 */
public final class ProfileArea {

    /** The error number of {@code User.Check} for a user without a profile. */
    public static final int ERROR_PROFILE_NOT_REGISTERED = 2000;

    private final Set<String> unregistered = ConcurrentHashMap.newKeySet();

    /** The user (by exploit id) has no profile until {@link #register} is called. */
    public void requireProfile(final String exploitId) {
        unregistered.add(exploitId);
    }

    /** Registers the user's profile, as the profile page does. */
    public void register(final String exploitId) {
        unregistered.remove(exploitId);
    }

    boolean isRegistered(final String exploitId) {
        return !unregistered.contains(exploitId);
    }
}
