/*
 * Data holder for one message about a baby: sender and receiver, the linked item's type, id and
 * content, status, creation time and source. All fields are public and set directly by callers;
 * the per-field notes name each one. It carries both a numeric id and a string messageId.
 */
package us.renbenix.baby360.timeline.model;

public class BabyMessage {
    public long id;
    public String messageId;                //消息Id
    public String msgTitle;                 //消息标题
    public String msgContent;               //消息内容
    public int dataType;                    //关联数据类型
    public String dataId;                   //关联数据id
    public String senderId;                 //发送者Id
    public String senderAvatar;             //发送者Avatar
    public String senderRoleName;           //发送者角色名字
    public String receiveId;                //接收者Id
    public String receiveRoleName;          //接收者角色名字
    public String babyId;                   //宝宝Id
    public String babyName;                 //宝宝名字
    public int status;                      //消息状态
    public long createTime;            //消息创建时间
    public BabyMessageDataContent dataContent;               //关联的数据内容
    public int isNew;                       //是否是新数据

    public int msgSrcType;                  //创建消息的来源
    public String msgSrcId;                 //创建消息来源标识

}
