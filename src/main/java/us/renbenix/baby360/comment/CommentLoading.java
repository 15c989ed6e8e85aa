package us.renbenix.baby360.comment;

/**
 * 正在加载评论
 */
class CommentLoading {
}
