/*
 * Shows the action buttons at the bottom of the update screen and switches them between states.
 * onFinishInflate inflates the footer layout and keeps its single check button, a two-button row
 * and that row's left and right buttons in static fields. The static setMode, updateForStatus and
 * setSingleBtnLayout therefore act on whichever FooterLayout inflated last, and throw
 * NullPointerException if none has inflated yet. updateForStatus maps an OtaStatus to a numeric
 * mode. setMode then sets texts, tags and enabled state, and chooses whether the single button or
 * the two-button row is visible.
 */
package com.selmero.fota_demo_iot.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.fota_demo_iot.R;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;

public class FooterLayout extends LinearLayout {
    /**
     * Static, so every instance shares these views; they are assigned in onFinishInflate.
     */
    static TextView checkButton;
    static LinearLayout buttonLayout;
    static TextView leftButton;
    static TextView rightButton;

    public FooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Modes not listed, such as 4, leave the views unchanged. Each branch except 8 sets a tag on
     * the button it shows. A listener set through setOnClickListener receives that button view and
     * can read the tag.
     */
    public static void setMode(int mode) {
        switch (mode) {
            case 0: //query local version
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_query_local_version_id);
                checkButton.setText(R.string.query_lcoal_version);
                setSingleBtnLayout(true);
                break;
            case 1: //idle, wait to check
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_check_id);
                checkButton.setText(R.string.check_version);
                checkButton.setEnabled(true);
                setSingleBtnLayout(true);
                break;
            case 2: //new version returned
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_download_id);
                checkButton.setText(R.string.click_download);
                checkButton.setEnabled(true);
                setSingleBtnLayout(true);
                break;
            case 3://downloading
                checkButton.setTag(R.id.tag_download_cancel_id);
                checkButton.setText(R.string.cancel_download);
                checkButton.setEnabled(true);
                setSingleBtnLayout(true);
                break;
            // Modes 10 and 5 share this branch. The single button is hidden, and the row offers
            // update now on the left and update later on the right, each with its own tag.
            case 10://upgrade failed, update again
            case 5://download success
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                setSingleBtnLayout(false);
                leftButton.setTag(R.id.tag_update_now_id);
                rightButton.setTag(R.id.tag_update_later_id);
                leftButton.setText(R.string.update_now);
                rightButton.setText(R.string.update_later);
                rightButton.setVisibility(VISIBLE);
                checkButton.setEnabled(true);
                break;
            case 6:
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_check_id);
                checkButton.setText(R.string.checking);
                checkButton.setEnabled(false);
                setSingleBtnLayout(true);
                break;
            case 7://download paused, continue download
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_download_id);
                checkButton.setText(R.string.continue_download);
                checkButton.setEnabled(true);
                setSingleBtnLayout(true);
                break;
            // Only disables the check button. Its text, tag and visibility stay as the previous
            // mode left them.
            case 8:
                checkButton.setEnabled(false);
                break;
            case 9:
                leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
                checkButton.setTag(R.id.tag_download_id);
                checkButton.setText(R.string.continue_download);
                checkButton.setEnabled(true);
                setSingleBtnLayout(true);
                break;
            default:
                break;
        }
    }

    /**
     * For example, DOWNLOAD_FINISHED selects mode 5, the two-button row, while UPGRADE_PAUSE
     * selects mode 1 just as IDLE does. Statuses not listed change nothing.
     */
    public static void updateForStatus(View v, OtaStatus status) {
        switch (status) {
            case IDLE:
                setMode(1);
                break;
            case CHECKING:
                setMode(6);
                break;
            case CHECK_NEW_VERSION:
                setMode(2);
                break;
            case UPGRADING:
                setMode(8);
                break;
            case DOWNLOADING:
                setMode(3);
                break;
            case UPGRADE_PAUSE:
                setMode(1);
                break;
            case DOWNLOAD_FINISHED:
                setMode(5);
                break;
            case DOWNLOAD_PAUSE:
                setMode(7);
                break;
            case DOWNLOAD_FAILED:
                setMode(9);
                break;
            case UPGRADE_FAIL:
                setMode(10);
            default:
                break;
        }
    }

    /**
     * After each call exactly one of the check button and the two-button row is visible.
     */
    public static void setSingleBtnLayout(boolean isSingle) {
        if (isSingle) {
            checkButton.setVisibility(VISIBLE);
            buttonLayout.setVisibility(GONE);
        } else {
            checkButton.setVisibility(GONE);
            buttonLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation has to come first, because the findViewById calls below look up children that
        // main_footer adds to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.main_footer, this);
        checkButton = (TextView) findViewById(R.id.bt_check);
        checkButton.setTag(R.id.tag_check_id);
        buttonLayout = (LinearLayout) findViewById(R.id.hl_bt_layout);
        // The row starts hidden, so the footer begins in single-button form until a mode changes
        // it.
        buttonLayout.setVisibility(GONE);//default
        leftButton = (TextView) findViewById(R.id.button_left);
        leftButton.setTag(R.id.tag_download_pause_id);
        rightButton = (TextView) findViewById(R.id.button_right);
        rightButton.setTag(R.id.tag_download_cancel_id);
        leftButton.setBackgroundResource(R.drawable.selector_mirror_dialog_button);
    }

    public void setCheckBtnClickable(boolean b) {
        checkButton.setClickable(b);
    }

    /**
     * Puts the single button into download form with the size appended. For example, a size of "12
     * MB" gives the download label followed by "(12 MB)". If reading the label throws, the label
     * is shown without the size.
     */
    public void setDownloadSize(String size) {
        checkButton.setTag(R.id.tag_download_id);
        try {
            String temp = getResources().getString(R.string.download);
            checkButton.setText(temp + "(" + size + ")");
        } catch (Exception e) {
            checkButton.setText(R.string.download);
        }
        setSingleBtnLayout(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        checkButton.setOnClickListener(l);
        leftButton.setOnClickListener(l);
        rightButton.setOnClickListener(l);
    }
}
