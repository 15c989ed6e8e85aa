package us.renbenix.baby360.comment;

/**
 * 网络错误, 无法加载评论
 */
class CommentError {
}
