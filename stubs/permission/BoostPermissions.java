package permission;

/**
 * Stand-in for the boost SDK's permission names.
 */
public class BoostPermissions {
    public static final String PROCESS_PERMISSION = "process_priority";
    public static final String THREAD_PERMISSION = "thread_priority";
}
