/*
 * Static helpers that give TV screens their focus feedback. They play a zoom from animation
 * resources, build a looping scale-and-fade pulse, and search a list of views forwards or
 * backwards, with wraparound, for the next visible one. handleFocusChange ties these together. It
 * zooms most views, mirrors focus onto a seek bar's tagged label, and switches an EditText between
 * editable with keyboard shown and non-editable.
 */
package com.torbelio.voice.tv.util;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.umic.R;
import com.torbelio.voice.mobile.base.ViewUtils;

import java.util.List;

/**
 * TV动画器
 */

public class ViewAnimations {

    /**
     * 播放缩放动效
     *
     * @param view      需要播放动画的View
     * @param isEnlarge 扩大 或 缩小
     */
    public static void playZoomAnimation(View view, boolean isEnlarge) {
        // 制作缩放动画，扩大 或 缩小
        int animId = isEnlarge ? R.anim.enlarge : R.anim.decrease;
        // The animation is loaded with the context from ViewUtils, not the view's own context, so
        // any view can be passed.
        Animation scaleAnim = AnimationUtils.loadAnimation(ViewUtils.getContext(), animId);
        scaleAnim.setBackgroundColor(Color.TRANSPARENT);
        // Fill-after is kept only when enlarging, so a focused view stays at its enlarged size
        // once the animation ends. After the shrink animation the view drops the transformation
        // and draws at its normal size.
        scaleAnim.setFillAfter(isEnlarge);
        view.startAnimation(scaleAnim);
        scaleAnim.start();

    }

    /**
     * 请求view的focus
     *
     * @param view 1.button， 2.editText，
     */
    public static void requestViewFocus(View view) {
        // A null view leaves everything unchanged.
        if (view == null) { // 处理空指针异常
            return;
        }
        // The view is made focusable in both key and touch modes first, because requestFocus has
        // no effect on a view that cannot take focus in the current mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    /**
     * View产生跳动
     *
     * @param view 需要产生跳动的View
     */
    public static AnimationSet pulseView(View view) {
        // Grows the view by 3% in each direction, with the default timing of playScaleAnimation.
        return playScaleAnimation(view, 1.03f, 1.03f);
    }

    /**
     * View产生规律性的大小缩放
     *
     * @param view               需要产生缩放的View
     * @param toScaleXWidthSize  缩放后X方向倍数
     * @param toScaleYHeightSize 缩放后Y方向倍数
     */
    public static AnimationSet playScaleAnimation(View view, float toScaleXWidthSize, float toScaleYHeightSize) {
        // Uses 500 ms per cycle and a repeat count of 200 for both the scale and the fade.
        return playScaleAlphaAnimation(view, toScaleXWidthSize, toScaleYHeightSize, 500, 200);
    }


    /**
     * View产生规律性的大小缩放
     *
     * @param view               需要产生缩放的View
     * @param toScaleXWidthSize  缩放后X方向倍数
     * @param toScaleYHeightSize 缩放后Y方向倍数
     * @param duration           动画一次的时间（>0）
     * @param repeatCount        动画重复次数（>0）
     */
    public static AnimationSet playScaleAlphaAnimation(final View view, float toScaleXWidthSize, float toScaleYHeightSize, int duration, int repeatCount) {
        // Passing true makes the scale and alpha children share the set's interpolator, so they
        // move in step.
        AnimationSet animationSet = new AnimationSet(true);
        // No pivot is given, so scaling is anchored at the view's top-left corner (0,0).
        Animation scaleAnimation = new ScaleAnimation(1f, toScaleXWidthSize, 1f, toScaleYHeightSize);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(repeatCount);

        // The fade only runs from 95% to full opacity, a faint flicker that goes with the size
        // pulse.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.95f, 1f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatCount(repeatCount);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        // With a null view the set is still built and returned, so the caller can start it on
        // another view.
        if (view != null) {
            view.startAnimation(animationSet);
        }

        return animationSet;
    }

    /**
     * 寻找下一个展示
     *
     * @param enableIndexes 需要展示的index，空表示全界面
     */
    public static int findNextVisibleIndex(List<View> viewList, List<Integer> enableIndexes, int nearIndex) {
        // An empty list gives maxIndex -1, so any nearIndex takes the early return below.
        // nearIndex must not be negative.
        int maxIndex = viewList.size() - 1;
        int result = nearIndex;

        // 下标越界
        if (nearIndex > maxIndex) {
            // A start index past the end is returned unchanged.
            return result;
        }

        // 按顺序寻找，到末尾后从头继续
        for (int index = nearIndex; index <= maxIndex; index++) {
            // 可见并且在允许的下标范围内
            if (View.VISIBLE == viewList.get(index).getVisibility()
                    && (enableIndexes.isEmpty() || !enableIndexes.isEmpty() && enableIndexes.contains(index))) {
                // nearIndex itself is checked first. An empty enableIndexes allows every index.
                // Example: with 5 views, nearIndex 3 and only view 1 visible, indexes 3 and 4 are
                // checked, the search wraps, then 0 and 1 are checked, and the result is 1.
                result = index;
                break;
            } else if (maxIndex == index) {
                // -1 is set so the loop's increment resumes at index 0.
                index = -1;
            }
        }

        // result stays nearIndex only if the loop breaks there, or if the early return above was
        // taken.
        return result;
    }

    /**
     * 寻找之前的展示
     *
     * @param enableIndexes 需要展示的index，空表示全界面
     */
    public static int findPreviousVisibleIndex(List<View> viewList, List<Integer> enableIndexes, int nearIndex) {
        // The same bounds rules as findNextVisibleIndex apply here.
        int maxIndex = viewList.size() - 1;
        int result = nearIndex;

        // 下标越界
        if (nearIndex > maxIndex) {
            return result;
        }

        // 逆序寻找，到开头后从末尾继续
        for (int index = nearIndex; index >= 0; index--) {
            // 可见并且在允许的下标范围内
            if (View.VISIBLE == viewList.get(index).getVisibility()
                    && (enableIndexes.isEmpty() || !enableIndexes.isEmpty() && enableIndexes.contains(index))) {
                // Example: with 5 views, nearIndex 1 and only view 3 visible, indexes 1 and 0 are
                // checked, the search wraps, then 4 and 3 are checked, and the result is 3.
                result = index;
                break;
            } else if (0 == index) {
                // maxIndex + 1 is set so the loop's decrement resumes at the last index.
                index = maxIndex + 1;
            }
        }

        return result;
    }

    /**
     * 处理控件焦点变化时View的效果
     * </p>
     * 共用的方法
     */
    public static void handleFocusChange(View view, boolean hasFocus) {

        // Seek bars and list views get no zoom, since scaling them would distort their content.
        boolean isSeekBar = view instanceof SeekBar;

        // 进度条和列表不用播放缩放动画
        if (!isSeekBar && !(view instanceof ListView)) {
            // 播放缩放动画
            ViewAnimations.playZoomAnimation(view, hasFocus);
        }

        // A seek bar's tag holds its label TextView, whose selected state follows the bar's focus.
        if (isSeekBar) {
            // 将关联的文本设置为选中状态
            Object tag = view.getTag();
            if (tag != null) {

                if (tag instanceof TextView) {
                    TextView tv = (TextView) tag;
                    tv.setSelected(hasFocus);
                }
            }
        } else if (view instanceof EditText) {
            // The input type controls whether the field accepts typing. TYPE_NULL on focus loss
            // stops the input method from editing it while the user moves across it with the
            // remote.
            EditText editText = (EditText) view;
            // 处理输入框 - 对输入法的问题
            if (hasFocus) { // 获取焦点
                // 设置可以输入
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // 请求获取焦点
                editText.requestFocus();
                // 弹出键盘
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags 0 asks for the keyboard with no extra conditions.
                inputManager.showSoftInput(editText, 0);
            } else { // 失去焦点
                // 设置不可以输入
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }


}
