/*
 * Title bar with a left button, a right button and a title text, inflated from widget_title into
 * this layout. The title typeface is loaded from an asset font through App.mInstance on every
 * construction. When built from XML, initATTR applies the TitleView styleable attributes: button
 * images, title text, background and a list of click handler names. Each listed handler name makes
 * a button visible and calls a public method of that name on the context by reflection. setTitle
 * and setRightButtonStyle set the same parts from code.
 */
package com.galvovex.bjkx.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TitleView extends RelativeLayout {

    /**
     * These strings are both the attribute values matched in initATTR and the method names looked
     * up on the context. The context must declare public void onLeftButtonClick(View) or
     * onRightButtonClick(View).
     */
    private static final String RIGHT_BUTTON_CLICK_LISTENER = "onRightButtonClick";

    private static final String LEFT_BUTTON_CLICK_LISTENER = "onLeftButtonClick";

    /**
     * Regex for a literal bar, since String.split takes a pattern; an unescaped bar would match
     * empty strings and split between every character.
     */
    private static final String SEPERATOR = "\\|";

    private ImageView buttonLeft = null;

    private ImageView buttonRight = null;

    private TextView textViewTitle = null;

    /**
     * No attributes are read, so the buttons and title keep what widget_title defines.
     */
    public TitleView(Context context) {
        super(context);
        initUI(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
        initATTR(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
        initATTR(context, attrs);
    }

    /**
     * App.mInstance must be set before any TitleView is built, because its assets supply the
     * typeface.
     */
    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_title, this, true);

        // With attachToRoot true the inflater returns this layout, so the children are found
        // through this view's findViewById.
        if (null != view) {

            buttonLeft = (ImageView) findViewById(R.id.button_left);
            buttonRight = (ImageView) findViewById(R.id.button_right);

            textViewTitle = (TextView) findViewById(R.id.textView_title);
            Typeface type = Typeface.createFromAsset(App.mInstance.getAssets(), "fonts/FZBIAOYSJW.TTF");
            textViewTitle.setTypeface(type);
        }

    }


    /**
     * A null or empty title leaves the current text.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            textViewTitle.setText(title);
        }
    }

    /**
     * Shows the right button with the given listener; a resId of 0 or less keeps its current
     * image.
     */
    public void setRightButtonStyle(OnClickListener mClickListener, int resId) {
        if (null != buttonRight) {
            buttonRight.setVisibility(View.VISIBLE);
            buttonRight.setOnClickListener(mClickListener);
            if (resId > 0) {
                buttonRight.setImageResource(resId);
            }
        }
    }

    /**
     * Loops only over attributes present in attrs, because getIndexCount counts only the
     * attributes that were set.
     */
    private void initATTR(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleView);
        try {
            int attrCount = typedArray.getIndexCount();

            for (int i = 0; i < attrCount; i++) {
                int attr = typedArray.getIndex(i);
                // attribute indices within R.styleable.TitleView
                switch (attr) {
                    case 1:
                        int fbackground = typedArray.getResourceId(attr, -1);
                        if (buttonRight != null) {
                            buttonRight.setImageResource(fbackground);
                        }
                        break;
                    case 2:
                        String title = typedArray.getString(attr);
                        if (textViewTitle != null) {
                            if (!TextUtils.isEmpty(title)) {
                                textViewTitle.setText(title);
                            }
                        }
                        break;
                    case 3:
                        String rtitle = typedArray.getString(attr);
                        if (buttonRight != null) {
                            if (!TextUtils.isEmpty(rtitle)) {

                            }
                        }
                        break;
                    case 4:
                        String ltitle = typedArray.getString(attr);
                        if (buttonLeft != null) {
                            if (!TextUtils.isEmpty(ltitle)) {

                            }

                        }
                        break;
                    case 0:
                        int lbackground = typedArray.getResourceId(attr, -1);
                        if (buttonLeft != null) {
                            buttonLeft.setImageResource(lbackground);
                        }
                        break;
                    case 5:
                        // Sets the background of the whole bar, not of a button.
                        int background = typedArray.getResourceId(attr, -1);
                        setBackgroundResource(background);
                        break;
                    case 6:
                        // A restricted context stops attribute processing with
                        // IllegalStateException before any handler is wired.
                        if (context.isRestricted()) {
                            throw new IllegalStateException();
                        }
                        String action = typedArray.getString(attr);
                        if (!TextUtils.isEmpty(action)) {
                            // For example, "onLeftButtonClick|onRightButtonClick" yields both
                            // names and wires both buttons; any other name is skipped.
                            String actions[] = action.split(SEPERATOR);
                            if (null != actions && actions.length >= 1) {
                                for (int j = 0; j < actions.length; j++) {
                                    String handlerName = actions[j];
                                    if (handlerName != null) {
                                        // A matching name both shows the button and replaces any
                                        // listener it already had.
                                        if (handlerName
                                                .equals(LEFT_BUTTON_CLICK_LISTENER)) {
                                            buttonLeft
                                                    .setVisibility(View.VISIBLE);
                                            buttonLeft
                                                    .setOnClickListener(new OnClickListener() {
                                                        private Method mHandler;

                                                        @Override
                                                        public void onClick(View v) {
                                                            // The method is looked up on the first click and
                                                            // cached in this listener. getMethod finds only
                                                            // public methods, including inherited ones, that
                                                            // take exactly one View.
                                                            if (mHandler == null) {
                                                                try {
                                                                    mHandler = getContext()
                                                                            .getClass()
                                                                            .getMethod(
                                                                                    handlerName,
                                                                                    View.class);
                                                                } catch (NoSuchMethodException e) {
                                                                    // A missing method shows up on the first click, not
                                                                    // at inflation.
                                                                    throw new IllegalStateException(
                                                                            "NoSuchMethodException");
                                                                }
                                                            }
                                                            try {
                                                                // Passes the current buttonLeft field, which
                                                                // setButtonLeft can change after wiring.
                                                                mHandler.invoke(
                                                                        getContext(),
                                                                        buttonLeft);
                                                            } catch (IllegalAccessException e) {
                                                                // Access errors and exceptions thrown inside the
                                                                // handler both surface from the click as
                                                                // IllegalStateException.
                                                                throw new IllegalStateException();
                                                            } catch (InvocationTargetException e) {
                                                                throw new IllegalStateException();
                                                            }

                                                        }
                                                    });
                                        } else if (handlerName
                                                .equals(RIGHT_BUTTON_CLICK_LISTENER)) {
                                            buttonRight
                                                    .setVisibility(View.VISIBLE);
                                            buttonRight
                                                    .setOnClickListener(new OnClickListener() {
                                                        private Method mHandler;

                                                        @Override
                                                        public void onClick(View v) {
                                                            // Same lookup and caching as for the left button,
                                                            // with buttonRight passed as the argument.
                                                            if (mHandler == null) {
                                                                try {
                                                                    mHandler = getContext()
                                                                            .getClass()
                                                                            .getMethod(
                                                                                    handlerName,
                                                                                    View.class);
                                                                } catch (NoSuchMethodException e) {
                                                                    throw new IllegalStateException(
                                                                            "NoSuchMethodException");
                                                                }
                                                            }
                                                            try {
                                                                mHandler.invoke(
                                                                        getContext(),
                                                                        buttonRight);
                                                            } catch (IllegalAccessException e) {
                                                                throw new IllegalStateException();
                                                            } catch (InvocationTargetException e) {
                                                                throw new IllegalStateException();
                                                            }

                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Resources.NotFoundException e) {
            // The catch sits outside the loop, so a missing resource leaves every remaining
            // attribute unapplied.
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released whether or not an exception
            // occurs; it must not be read afterwards.
            typedArray.recycle();
        }

    }

    public ImageView getButtonLeft() {
        return buttonLeft;
    }

    /**
     * Only replaces the field: the new view is not added to the layout, but the XML-wired click
     * handler then passes it as its argument.
     */
    public void setButtonLeft(ImageView buttonLeft) {
        this.buttonLeft = buttonLeft;
    }

    public ImageView getButtonRight() {
        return buttonRight;
    }

    /**
     * Only replaces the field: setRightButtonStyle and the XML-wired handler then use the new
     * view, while the inflated button stays in the layout.
     */
    public void setButtonRight(ImageView buttonRight) {
        this.buttonRight = buttonRight;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }

    /**
     * Only replaces the field; setTitle then writes to the new view, not the inflated one.
     */
    public void setTextViewTitle(TextView textViewTitle) {
        this.textViewTitle = textViewTitle;
    }

}
