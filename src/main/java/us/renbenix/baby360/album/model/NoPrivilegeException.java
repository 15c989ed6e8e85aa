package us.renbenix.baby360.album.model;

/**
 * Description : 无权限
 */
public class NoPrivilegeException extends Exception {
}
