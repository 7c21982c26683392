package puzzle.easyfuellog;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
