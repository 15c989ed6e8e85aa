package com.renbenix.album.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.album.opengles.GLESCanvas;

import java.util.ArrayList;

/**
 * A node of the GL view tree. Its bounds are in the parent's coordinates; it renders and receives
 * touches in its own (0, 0 at its top-left). The base render draws the background and then the
 * visible children in the order added; touches go to the topmost child under the down event, which
 * then keeps the gesture, and otherwise to onTouch().
 */
public class GLBaseView {

    public interface OnClickListener {
        void onClick(GLBaseView v);
    }

    protected final Rect mBounds = new Rect();
    protected int mMeasuredWidth = 0;
    protected int mMeasuredHeight = 0;
    protected GLBaseView mMotionTarget;

    private GLController mRoot;
    private GLBaseView mParent;
    private ArrayList<GLBaseView> mComponents;
    private int mVisibility = View.VISIBLE;

    public GLBaseView() {
    }

    /**
     * Called by the root (for the content pane) and by addComponent.
     */
    void attachToRoot(GLController root) {
        mRoot = root;
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).attachToRoot(root);
        }
    }

    void detachFromRoot() {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).detachFromRoot();
        }
        mRoot = null;
    }

    public void addComponent(GLBaseView component) {
        if (component.mParent != null) throw new IllegalStateException();
        if (mComponents == null) {
            mComponents = new ArrayList<GLBaseView>();
        }
        mComponents.add(component);
        component.mParent = this;
        if (mRoot != null) {
            component.attachToRoot(mRoot);
        }
    }

    public void removeAllComponents() {
        if (mComponents == null) return;
        for (GLBaseView component : mComponents) {
            if (mMotionTarget == component) {
                mMotionTarget = null;
            }
            if (mRoot != null) {
                component.detachFromRoot();
            }
            component.mParent = null;
        }
        mComponents.clear();
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLBaseView getComponent(int index) {
        if (mComponents == null) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return mComponents.get(index);
    }

    /**
     * Asks the root for a new frame; does nothing while the view is not in a root.
     */
    public void invalidate() {
        GLController root = mRoot;
        if (root != null) root.requestRender();
    }

    public void lockRendering() {
        if (mRoot != null) {
            mRoot.lockRenderThread();
        }
    }

    public void unlockRendering() {
        if (mRoot != null) {
            mRoot.unlockRenderThread();
        }
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    /**
     * Visibility as android.view.View has it (View.VISIBLE, View.INVISIBLE); only visible views
     * are drawn and touched.
     */
    public void setVisibility(int visibility) {
        if (visibility == mVisibility) return;
        mVisibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return mVisibility;
    }

    /**
     * Places the view in its parent; onLayout learns whether the size changed.
     */
    public void layout(int left, int top, int right, int bottom) {
        boolean sizeChanged = (right - left) != getWidth() || (bottom - top) != getHeight();
        mBounds.set(left, top, right, bottom);
        onLayout(sizeChanged, left, top, right, bottom);
    }

    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
    }

    public void render(GLESCanvas canvas) {
        renderBackground(canvas);
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderBackground(GLESCanvas canvas) {
    }

    protected void renderChild(GLESCanvas canvas, GLBaseView component) {
        if (component.getVisibility() != View.VISIBLE) return;
        canvas.save(GLESCanvas.SAVE_FLAG_MATRIX);
        canvas.translate(component.mBounds.left, component.mBounds.top);
        component.render(canvas);
        canvas.restore();
    }

    /**
     * Whether the content is scrolled to its start (nothing more to see above or before it).
     */
    public boolean isBegin() {
        return true;
    }

    /**
     * Whether the content is scrolled to its end.
     */
    public boolean isEnd() {
        return true;
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * Hands the event, moved into the component's coordinates, to the component; with checkBounds
     * only if (x, y) lies inside it. The event is moved back before returning.
     */
    protected boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLBaseView component,
                                         boolean checkBounds) {
        Rect rect = component.mBounds;
        int left = rect.left;
        int top = rect.top;
        if (!checkBounds || rect.contains(x, y)) {
            event.offsetLocation(-left, -top);
            if (component.dispatchTouchEvent(event)) {
                event.offsetLocation(left, top);
                return true;
            }
            event.offsetLocation(left, top);
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getActionMasked();
        if (mMotionTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, mMotionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            } else {
                dispatchTouchEvent(event, x, y, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The last drawn child is on top, so it is asked first.
            for (int i = getComponentCount() - 1; i >= 0; --i) {
                GLBaseView component = getComponent(i);
                if (component.getVisibility() != View.VISIBLE) continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        return onTouch(event);
    }
}
