/*
 * Shows an explanation page about becoming a Real-Entertainer with a link to the next page.
 * onViewCreated turns three German HTML paragraphs into styled text, joins them and puts the
 * result into a FlowTextView whose color follows the current night mode. Tapping the next-page
 * view asks the host RealAnimatorActivity to showInfoFragment.
 */
package com.taldavo.view.profile.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.taldavo.R;
import com.taldavo.view.profile.activity.RealAnimatorActivity;

import uk.co.deanwild.flowtextview.FlowTextView;

public class RealAnimatorInfoFragment extends Fragment {

    /**
     * Written in onViewCreated from the current configuration; the text color depends on it.
     */
    private boolean nightMode = false;

    public RealAnimatorInfoFragment (){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_real_animator_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        FlowTextView ftv = view.findViewById(R.id.ftv);
        // Text size is set before the text so the flow layout uses it.
        ftv.setTextSize(40);
        nightMode = ((getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        // White text in night mode, black otherwise.
        ftv.setColor(nightMode ? Color.WHITE : Color.BLACK);

        // Flag 0 is the legacy mode. HTML treats the newlines in the source as spaces, so line
        // breaks come only from the br tags, and the b tags turn each heading into a bold span.
        Spanned p1 = HtmlCompat.fromHtml("<b>Was ist ein Real-Entertainer?</b>\n" +
                "<br><br>Anders als auf anderen Chat-Platformen, wo\n" +
                "Fake-Profile rumlauern und man es nicht genau\n" +
                "weiss mit wem man sich unterhält, ist bei taldavo\n" +
                "ganz anders, wir setzen nur geprüfte reale Menschen ein um\n" +
                "euch zu unterhalten und wirklich jeder von euch kann zu einem\n" +
                "realen Entertainer werden.\n" +
                "Keine Fake Profile, keine Fake Bilder, Jeder einzelner Entertainer\n" +
                "wird von uns per Hand geprüft, so könnt ihr euch sicher sein,\n" +
                "dass ihr mit der echten Person chattet und nicht mit einem fiktiven\n" +
                " Profil, das ausgibt jemand anders zu sein.", 0);

        // Each later paragraph starts with two br tags, which separate it from the preceding text
        // once appended.
        Spanned p2 = HtmlCompat.fromHtml("<br><br><b>Warum gibt es Real-Entertainer?</b>\n" +
                "<br><br>Real-Entertainer geben keine Punkte zum Chatten aus sondern\n" +
                "verdienen sie. So wie bei Livecams, können auch hier Hausfrauen oder Studentinnen nebenbei Geld verdienen\n" +
                "indem sie\n" +
                "euch unterhalten und dabei wertvolle Punkte verdienen, euer Wunsch ist also deren Befehl und wir haben nichts\n" +
                "dagegen, wenn ihr euch einigt und zum Kaffee, zu ONS oder für welche Interessen auch immer euch zum Treffen\n" +
                "verabredet und ob mit oder ohne finanziellen Interessen, da wir auch keine Entscheidungen zu treffen.", 0);

        Spanned p3 = HtmlCompat.fromHtml("<br><br><b>Wer kann zum Real-Entertainer werden?</b>\n" +
                "<br><br>Um Real-Entertainer zu werden, brauchen wir in erste Linie deine Kontaktdaten und eine Identitätsbestätigung (Ausweis, Führerschein oder ID-Card) und du\n" +
                "bist über 18.   Anschließend wird dich ein Manager kontaktieren und überprüfen, ob du zum Real-Entertainer werden\n" +
                "kannst oder nicht. Gute Voraussetzungen dafür sind: du kannst mit Menschen gut umgehen und bist nicht Scheu,\n" +
                "hast ein freies Denkvermögen und bist nicht respektlos gegenüber deinen Chatpartnern.\n" +
                " Überprüfung beantragen Um Real-Entertainer zu werden schick uns eine Anfrage", 0);

        // SpannableStringBuilder keeps each Spanned's bold spans when appending, which plain
        // string concatenation would lose.
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(p1);
        ss.append(p2);
        ss.append(p3);

        ftv.setText(ss);
        // Requests a redraw after the text has changed.
        ftv.invalidate();

        view.findViewById(R.id.nextPageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a RealAnimatorActivity or the cast throws; getActivity returns
                // null after detaching, which the check covers.
                RealAnimatorActivity activity = (RealAnimatorActivity)getActivity();
                if (activity != null) {
                    activity.showInfoFragment();
                }
            }
        });
    }
}
