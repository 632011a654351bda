/*
 * Drives a call screen with three panels (an incoming offer, a connected call and a four-digit
 * passcode pad) and switches among them by visibility. onCreate binds each panel's controls and
 * opens on the offer panel. Button listeners reach protected hooks (onAcceptClick, onDeclineClick,
 * onEndClick, tryMatch) that a subclass overrides to act on a real call, while the base versions
 * only change the view. Typed digits build up in passcodeInput, shown by four dots, and a fourth
 * digit hands the string to tryMatch, whose override answers with setMatchedView or
 * setNotMatchedView. Window flags show the screen over the lock screen and keep it on while
 * started.
 */
package com.landario.ruvie;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.common.Log;

/**
 * Base screen whose protected methods form the contract with a subclass: the subclass calls the
 * set*View methods and overrides the click hooks and tryMatch.
 */
public class PhoneActivity extends AppCompatActivity {
    private LinearLayout offeringLayout = null;
    private LinearLayout connectedLayout = null;
    private LinearLayout passcodeLayout = null;
    private Context context = null;
    private TextView statusText = null;
    private ImageButton acceptButton = null;
    private ImageButton declineButton = null;
    private ImageButton speakerButton = null;
    private ImageButton endButton = null;
    private ImageButton openButton = null;
    /**
     * Tracks the speaker state locally; toggleSpeaker flips it rather than reading it back from
     * AudioManager.
     */
    private boolean speakerOn = false;
    private ImageButton button1 = null;
    private ImageButton button2 = null;
    private ImageButton button3 = null;
    private ImageButton button4 = null;
    private ImageButton button5 = null;
    private ImageButton button6 = null;
    private ImageButton button7 = null;
    private ImageButton button8 = null;
    private ImageButton button9 = null;
    private ImageButton zeroButton = null;
    private ImageButton backspaceButton = null;
    private ImageView passcodeDot1 = null;
    private ImageView passcodeDot2 = null;
    private ImageView passcodeDot3 = null;
    private ImageView passcodeDot4 = null;
    private LinearLayout dialPadLayout = null;
    private TextView passcodeMessage = null;
    /**
     * Digits typed so far; appendDigit grows it, backspace trims one character, and a rejection
     * empties it.
     */
    private String passcodeInput = "";
    /**
     * Decremented on each rejected passcode; once it falls below 1 the pad closes back to the
     * connected panel.
     */
    private int attemptsLeft = 3;
    /**
     * Container inside the connected panel, assigned in bindConnectedControls, so it is null until
     * onCreate has run.
     */
    private LinearLayout videoLayout = null;

    /**
     * Sizes the video to the full display width at a 4:3 height using integer division, so 1080 px
     * wide gives 1080*3/4 = 810 px high, and 1081 also gives 3243/4 = 810. Any previous child is
     * removed first, so the frame holds one view at a time.
     */
    protected void setVideoFrame(View videoView) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = (width * 3) / 4;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        lp.width = width;
        lp.height = height;
        this.videoLayout.removeAllViews();
        this.videoLayout.addView(videoView, lp);
    }

    protected void removeVideoFrame() {
        this.videoLayout.removeAllViews();
    }

    /**
     * Acts on the row that holds the open button. INVISIBLE keeps the row's space, so the
     * neighbouring buttons do not shift.
     */
    protected void setUnlockVisibility(boolean condition) {
        View unlock = (LinearLayout) this.openButton.getParent();
        if (condition) {
            unlock.setVisibility(View.VISIBLE);
        } else {
            unlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the video area's space in the connected layout.
     */
    protected void setVideoVisibility(boolean condition) {
        if (condition) {
            this.videoLayout.setVisibility(View.VISIBLE);
        } else {
            this.videoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The up arrow is disabled because only the passcode panel uses it to return.
     */
    protected void setOfferingView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.offeringLayout.setVisibility(View.VISIBLE);
        this.connectedLayout.setVisibility(View.GONE);
        this.passcodeLayout.setVisibility(View.GONE);
        this.statusText.setText(R.string.incoming);
    }

    protected void setConnectedView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.offeringLayout.setVisibility(View.GONE);
        this.connectedLayout.setVisibility(View.VISIBLE);
        this.passcodeLayout.setVisibility(View.GONE);
        this.statusText.setText(R.string.connected);
    }

    /**
     * Hides every button row rather than switching panels, leaving the current panel empty apart
     * from the status text, and then closes the activity.
     */
    protected void setDisconnectedView() {
        ((LinearLayout) this.openButton.getParent()).setVisibility(View.GONE);
        ((LinearLayout) this.speakerButton.getParent()).setVisibility(View.GONE);
        ((LinearLayout) this.endButton.getParent()).setVisibility(View.GONE);
        ((LinearLayout) this.acceptButton.getParent()).setVisibility(View.GONE);
        ((LinearLayout) this.declineButton.getParent()).setVisibility(View.GONE);
        this.statusText.setText(R.string.disconnected);
        // The 500 ms delay leaves the "disconnected" text on screen before finish. The runnable is
        // posted through the view's handler and runs on the UI thread.
        this.statusText.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
        this.statusText.setBackgroundColor(getResources().getColor(R.color.red));
    }

    /**
     * Starts the shake on the dial pad, then clears the input and counts the attempt 200 ms later,
     * so the fourth dot stays lit while the shake begins.
     */
    protected void setNotMatchedView() {
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.shake);
        this.dialPadLayout.startAnimation(animation);
        this.dialPadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPasscodeRejected();
            }
        }, 200);
    }

    /**
     * Shows the green "door opened" message and hides the dial pad, then returns to the connected
     * panel after 500 ms.
     */
    protected void setMatchedView() {
        this.passcodeMessage.setBackgroundColor(getResources().getColor(R.color.green));
        this.passcodeMessage.setText(R.string.door_opened);
        this.dialPadLayout.setVisibility(View.INVISIBLE);
        this.dialPadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setConnectedView();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Back on the passcode pad returns to the connected panel instead of closing the activity.
        if (this.passcodeLayout.getVisibility() == View.VISIBLE) {
            setConnectedView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d();
        // Kept for setVideoFrame, the shake animation and the AudioManager lookups.
        this.context = this;
        // show when locked, turn the screen on and dismiss the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // setContentView must come first so that findViewById can find the panels, and the panels
        // must be found before the bind methods, which search inside them.
        setContentView(R.layout.activity_phone);
        this.offeringLayout = (LinearLayout) findViewById(R.id.offering);
        this.connectedLayout = (LinearLayout) findViewById(R.id.connected);
        this.passcodeLayout = (LinearLayout) findViewById(R.id.passcode);
        this.statusText = (TextView) findViewById(R.id.textView2);
        bindOfferingControls();
        // bindConnectedControls sets openButton, which the line after setOfferingView needs.
        bindConnectedControls();
        bindPasscodeControls();
        setOfferingView();
        ((LinearLayout) this.openButton.getParent()).setVisibility(View.INVISIBLE);
    }

    private void bindOfferingControls() {
        // Each button sits in a shared sub-layout, so its container id (decline or accept) is
        // looked up first and then the common imageButton1 inside it.
        this.declineButton = (ImageButton) this.offeringLayout.findViewById(R.id.decline).findViewById(R.id.imageButton1);
        this.acceptButton = (ImageButton) this.offeringLayout.findViewById(R.id.accept).findViewById(R.id.imageButton1);
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAcceptButtonClick(view);
            }
        });
        this.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeclineButtonClick(view);
            }
        });
        this.declineButton.setBackgroundResource(R.drawable.phone_bg_decline);
        this.declineButton.setImageResource(R.drawable.phone_ic_decline);
        ((TextView) this.offeringLayout.findViewById(R.id.decline).findViewById(R.id.textView1)).setText(R.string.decline);
        this.acceptButton.setBackgroundResource(R.drawable.phone_bg_accept);
        this.acceptButton.setImageResource(R.drawable.phone_ic_accept);
        ((TextView) this.offeringLayout.findViewById(R.id.accept).findViewById(R.id.textView1)).setText(R.string.accept);
    }

    private void onDeclineButtonClick(View view) {
        onDeclineClick();
    }

    private void onAcceptButtonClick(View view) {
        onAcceptClick();
    }

    /**
     * Uses the same container-then-imageButton1 lookup as the offer panel, and also finds the
     * video container.
     */
    private void bindConnectedControls() {
        this.endButton = (ImageButton) this.connectedLayout.findViewById(R.id.end).findViewById(R.id.imageButton1);
        this.openButton = (ImageButton) this.connectedLayout.findViewById(R.id.open).findViewById(R.id.imageButton1);
        this.speakerButton = (ImageButton) this.connectedLayout.findViewById(R.id.speaker).findViewById(R.id.imageButton1);
        this.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSpeakerButtonClick(view);
            }
        });
        this.endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEndButtonClick(view);
            }
        });
        this.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenButtonClick(view);
            }
        });
        this.endButton.setBackgroundResource(R.drawable.phone_bg_decline);
        this.endButton.setImageResource(R.drawable.phone_ic_decline);
        ((TextView) this.connectedLayout.findViewById(R.id.end).findViewById(R.id.textView1)).setText(R.string.end);
        // The open and speaker buttons start with the off background, which matches speakerOn
        // being false.
        this.openButton.setBackgroundResource(R.drawable.phone_bg_off);
        this.openButton.setImageResource(R.drawable.phone_ic_door);
        ((TextView) this.connectedLayout.findViewById(R.id.open).findViewById(R.id.textView1)).setText(R.string.door_unlock);
        this.speakerButton.setBackgroundResource(R.drawable.phone_bg_off);
        this.speakerButton.setImageResource(R.drawable.phone_ic_speaker);
        ((TextView) this.connectedLayout.findViewById(R.id.speaker).findViewById(R.id.textView1)).setText(R.string.speaker);
        this.videoLayout = (LinearLayout) this.connectedLayout.findViewById(R.id.video);
    }

    private void onOpenButtonClick(View view) {
        showPasscodeView();
    }

    private void onEndButtonClick(View view) {
        onEndClick();
    }

    private void onSpeakerButtonClick(View view) {
        toggleSpeaker();
    }

    /**
     * Zero is bound to id button11 and backspace to button12, and the four dots map to imageView1
     * to imageView4 in order.
     */
    private void bindPasscodeControls() {
        this.button1 = (ImageButton) this.passcodeLayout.findViewById(R.id.button1);
        this.button2 = (ImageButton) this.passcodeLayout.findViewById(R.id.button2);
        this.button3 = (ImageButton) this.passcodeLayout.findViewById(R.id.button3);
        this.button4 = (ImageButton) this.passcodeLayout.findViewById(R.id.button4);
        this.button5 = (ImageButton) this.passcodeLayout.findViewById(R.id.button5);
        this.button6 = (ImageButton) this.passcodeLayout.findViewById(R.id.button6);
        this.button7 = (ImageButton) this.passcodeLayout.findViewById(R.id.button7);
        this.button8 = (ImageButton) this.passcodeLayout.findViewById(R.id.button8);
        this.button9 = (ImageButton) this.passcodeLayout.findViewById(R.id.button9);
        this.zeroButton = (ImageButton) this.passcodeLayout.findViewById(R.id.button11);
        this.backspaceButton = (ImageButton) this.passcodeLayout.findViewById(R.id.button12);
        this.passcodeDot1 = (ImageView) this.passcodeLayout.findViewById(R.id.imageView1);
        this.passcodeDot2 = (ImageView) this.passcodeLayout.findViewById(R.id.imageView2);
        this.passcodeDot3 = (ImageView) this.passcodeLayout.findViewById(R.id.imageView3);
        this.passcodeDot4 = (ImageView) this.passcodeLayout.findViewById(R.id.imageView4);
        this.dialPadLayout = (LinearLayout) this.passcodeLayout.findViewById(R.id.dial);
        this.passcodeMessage = (TextView) this.passcodeLayout.findViewById(R.id.textView2);
        this.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit1Click(view);
            }
        });
        this.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit2Click(view);
            }
        });
        this.button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit3Click(view);
            }
        });
        this.button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit4Click(view);
            }
        });
        this.button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit5Click(view);
            }
        });
        this.button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit6Click(view);
            }
        });
        this.button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit7Click(view);
            }
        });
        this.button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit8Click(view);
            }
        });
        this.button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit9Click(view);
            }
        });
        this.zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDigit0Click(view);
            }
        });
        this.backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackspaceClick(view);
            }
        });
    }

    /**
     * Backspace on empty input leaves it empty but still refreshes the dots.
     */
    private void onBackspaceClick(View view) {
        if (this.passcodeInput.length() > 0) {
            this.passcodeInput = this.passcodeInput.substring(0, this.passcodeInput.length() - 1);
        }
        updatePasscodeDots();
    }

    private void onDigit0Click(View view) {
        appendDigit("0");
    }

    private void onDigit9Click(View view) {
        appendDigit("9");
    }

    private void onDigit8Click(View view) {
        appendDigit("8");
    }

    private void onDigit7Click(View view) {
        appendDigit("7");
    }

    private void onDigit6Click(View view) {
        appendDigit("6");
    }

    private void onDigit5Click(View view) {
        appendDigit("5");
    }

    private void onDigit4Click(View view) {
        appendDigit("4");
    }

    private void onDigit3Click(View view) {
        appendDigit("3");
    }

    private void onDigit2Click(View view) {
        appendDigit("2");
    }

    private void onDigit1Click(View view) {
        appendDigit("1");
    }

    /**
     * Once the length reaches 4, the whole string goes to tryMatch; pressing 1, 2, 3, 4 calls
     * tryMatch("1234"). Only onPasscodeRejected clears the input.
     */
    private void appendDigit(String digit) {
        this.passcodeInput += digit;
        updatePasscodeDots();
        if (this.passcodeInput.length() >= 4) {
            tryMatch(this.passcodeInput);
        }
    }

    /**
     * Starting from 3, the third rejection takes attemptsLeft to 0 and returns to the connected
     * panel.
     */
    private void onPasscodeRejected() {
        this.passcodeInput = "";
        updatePasscodeDots();
        this.attemptsLeft--;
        if (this.attemptsLeft < 1) {
            setConnectedView();
        }
    }

    /**
     * Enables the up arrow, which onOptionsItemSelected handles, and hides the unlock row while
     * the pad is open.
     */
    private void showPasscodeView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUnlockVisibility(false);
        this.offeringLayout.setVisibility(View.GONE);
        this.connectedLayout.setVisibility(View.GONE);
        this.passcodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Lights as many dots as there are digits, in order; length 2 lights dots 1 and 2 and turns
     * off dots 3 and 4.
     */
    private void updatePasscodeDots() {
        switch (this.passcodeInput.length()) {
            case 1:
                this.passcodeDot1.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot2.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot3.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot4.setImageResource(R.drawable.phone_dot_off);
                return;
            case 2:
                this.passcodeDot1.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot2.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot3.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot4.setImageResource(R.drawable.phone_dot_off);
                return;
            case 3:
                this.passcodeDot1.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot2.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot3.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot4.setImageResource(R.drawable.phone_dot_off);
                return;
            case 4:
                this.passcodeDot1.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot2.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot3.setImageResource(R.drawable.phone_dot_on);
                this.passcodeDot4.setImageResource(R.drawable.phone_dot_on);
                return;
            // Covers length 0, after a rejection or backspacing to empty, and turns all four dots
            // off.
            default:
                this.passcodeDot1.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot2.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot3.setImageResource(R.drawable.phone_dot_off);
                this.passcodeDot4.setImageResource(R.drawable.phone_dot_off);
                return;
        }
    }

    /**
     * Hook for the passcode check. The base version does nothing; an override decides between
     * setMatchedView and setNotMatchedView.
     */
    protected void tryMatch(String passcode) {
    }

    /**
     * Flips the flag, then updates the button background and the audio route to match it.
     */
    private void toggleSpeaker() {
        this.speakerOn = !this.speakerOn;
        this.speakerButton.setBackgroundResource(this.speakerOn ? R.drawable.phone_bg_on : R.drawable.phone_bg_off);
        setSpeakerphone(this.speakerOn);
    }

    /**
     * Routes call audio through the loudspeaker via the system AudioManager.
     */
    private void setSpeakerphone(boolean on) {
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(on);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d();
        // Turns off speakerphone routing so it does not outlast the screen, and clears the
        // lock-screen flags that onCreate added.
        if (((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn()) {
            ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d();
        // Paired with onStop, so the screen is kept on only while the activity is started.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        setConnectedView();
        return true;
    }

    /**
     * The base accept hook only changes the view. The subclass calls super first and then acts on
     * the call.
     */
    protected void onAcceptClick() {
        setConnectedView();
    }

    /**
     * Decline and end both lead to the disconnected view, which closes the activity after 500 ms.
     */
    protected void onDeclineClick() {
        setDisconnectedView();
    }

    protected void onEndClick() {
        setDisconnectedView();
    }
}
