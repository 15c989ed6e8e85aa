package us.renbenix.baby360.photofilm;

/**
 * 监听播放动态影集的事件
 */
interface OnFlimPlayListener {

    /**
     * 播放暂停时回调
     */
    void onFilmPause();

    /**
     * 播放继续时回调
     */
    void onFilmResume();

    /**
     * 停止播放时回调
     */
    void onFilmStop();

    /**
     * 当播放第几张图片时回调
     */
    void onPhotoTransform(int index);

    /**
     * 播放动态影集特效
     */
    void onFilmFrameStart(int effectIndex, int startDelay, int duration);


}
