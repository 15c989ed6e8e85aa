package us.renbenix.baby360.album.model;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Description : 用户登出
 */
public class LoginoutEvent extends BaseEvent {
}
