package yuku.alkitab.base.fr;

/**
 * The answer of a PermissionFragment.
 */
public interface PermissionListener {
    void onPermissionGrant();

    void onPermissionDeny();
}
