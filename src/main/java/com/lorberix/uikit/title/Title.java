/*
 * Title bar that inflates its own layout into itself and has three frame areas, left, right and
 * center, which callers fill through addViewTo. Taps on the left or right frame go to the current
 * OnFunctionalAreaClickListener. The listener is set either by setOnFunctionalAreaClickListener or
 * by setTitle, and whichever runs last wins.
 */
package com.lorberix.uikit.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberix.uikit.R;

public class Title extends LinearLayout {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_CENTER = 2;

    private FrameLayout mRight;
    private FrameLayout mLeft;
    private FrameLayout mCenter;

    private OnFunctionalAreaClickListener mListener;

    /**
     * Matches the tapped view by identity against the two frames, and drops taps when no listener
     * is set.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (mLeft == v) {
                    mListener.onLeftClick(v);
                } else if (mRight == v) {
                    mListener.onRightClick(v);
                }
            }
        }
    };

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the layout's views children of the title bar, which the
        // findViewById lookups below rely on.
        inflater.inflate(R.layout.title, this, true);

        mRight = (FrameLayout) findViewById(R.id.right_title_main);
        mLeft = (FrameLayout) findViewById(R.id.left_title_main);
        mCenter = (FrameLayout) findViewById(R.id.center_title_main);

        mRight.setOnClickListener(mClickListener);
        // The center frame gets no listener, so it never triggers a callback.
        mLeft.setOnClickListener(mClickListener);
    }

    /**
     * Any value other than the three POSITION constants is ignored, and repeated calls stack
     * children in the same frame.
     */
    public void addViewTo(View view, int position) {
        if (position == POSITION_LEFT) {
            mLeft.addView(view);
        } else if (position == POSITION_RIGHT) {
            mRight.addView(view);
        } else if (position == POSITION_CENTER) {
            mCenter.addView(view);
        }
    }

    public void setOnFunctionalAreaClickListener(OnFunctionalAreaClickListener listener) {
        mListener = listener;
    }

    /**
     * INVISIBLE keeps the frame's space in the layout, unlike GONE.
     */
    public void hideRight() {
        mRight.setVisibility(View.INVISIBLE);
    }

    public void showRight() {
        mRight.setVisibility(View.VISIBLE);
    }

    public void hideLeft() {
        mLeft.setVisibility(View.INVISIBLE);
    }

    public void showLeft() {
        mLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Passing nulls hides both side texts and clears any listener set earlier.
     */
    public void setTitle(String main) {
        setTitle(main, null, null, null);
    }

    /**
     * A null side string makes that text GONE. For example, setTitle("Home", "Save", null, l)
     * shows only the right text and installs l.
     */
    public void setTitle(String main, String right, String left, OnFunctionalAreaClickListener listener) {
        TextView centerText = (TextView) findViewById(R.id.center_text);
        centerText.setText(main);

        TextView rightText = (TextView) findViewById(R.id.right_text);
        TextView leftText = (TextView) findViewById(R.id.left_text);
        if (right != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(right);
        } else {
            rightText.setVisibility(View.GONE);
        }

        if (left != null) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(left);
        } else {
            leftText.setVisibility(View.GONE);
        }

        // Both branches store the argument as given, so null removes a listener set through
        // setOnFunctionalAreaClickListener.
        if (listener != null) {
            mListener = listener;
        } else {
            mListener = null;
        }
    }

    /**
     * A disabled view does not call its click listener, so right taps stop reaching onRightClick.
     */
    public void disableRight() {
        mRight.setEnabled(false);
    }

    public void enableRight() {
        mRight.setEnabled(true);
    }

    public interface OnFunctionalAreaClickListener {
        public void onRightClick(View v);

        public void onLeftClick(View v);
    }
}
