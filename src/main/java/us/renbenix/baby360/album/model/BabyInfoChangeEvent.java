package us.renbenix.baby360.album.model;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 宝宝信息修改
 */
public class BabyInfoChangeEvent extends BaseEvent {
}
