package stackunderflow.endersync.autoupdater;

/**
 * Kind of an available update, by the part of the version number that grew.
 */
public enum UpdateType {
    RELEASE, FEATURE, HOTFIX;
}
