/*
 * Binds the settings layout's child views, including two option rows that each have a layout,
 * title, summary and Switch, to typed fields. inflate or inflateAndAttach inflates
 * LayoutIds.settings and passes the root to bind. bind looks up sixteen required IDs in a fixed
 * order and builds the binding only when all sixteen are found. The RelativeLayout root fills two
 * more fields, which gives eighteen constructor arguments. The first ID that is not found stops
 * the lookups and raises a NullPointerException naming it. Fields are declared in a different
 * order from both the lookups and the constructor parameters.
 */
package app.ui.binding;

import app.widget.res.ViewIds;
import app.widget.res.LayoutIds;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Every field is final and set once in the constructor, so a binding always refers to the views of
 * the single root it was built from.
 */
public final class SettingsBinding {
    /**
     * Same object as rootView, because bind passes the root in both positions.
     */
    public final RelativeLayout containerLayout;
    public final TextView skipApprovalSummary;
    public final LinearLayout errorContainer;
    public final TextView memberListTitle;
    public final Switch openInSwitchModeSwitch;
    public final LinearLayout skipApprovalContainer;
    public final TextView skipApprovalTitle;
    public final LinearLayout memberList;
    public final TextView openInSwitchModeTitle;
    public final Switch skipApprovalSwitch;
    public final LinearLayout openInSwitchModeContainer;
    public final TextView openInSwitchModeSummary;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final RelativeLayout rootView;
    public final ScrollView scrollView;
    public final LinearLayout topLayout;
    public final TextView errorText;

    /**
     * The parameter order differs from the field order, and several fields get IDs with other
     * names, for example errorContainer comes from optionsLayout. Match the arguments by position
     * against bind, not by name.
     */
    public SettingsBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, Button button, RelativeLayout relativeLayout2, ScrollView scrollView, TextView textView, LinearLayout linearLayout2, LinearLayout linearLayout3, TextView textView2, LinearLayout linearLayout4, TextView textView3, TextView textView4, Switch openInSwitchModeSwitch, Button button2, LinearLayout linearLayout5, TextView textView5, TextView textView6, Switch skipApprovalSwitch) {
        this.rootView = relativeLayout;
        this.topLayout = linearLayout;
        this.primaryButton = button;
        this.containerLayout = relativeLayout2;
        this.scrollView = scrollView;
        this.errorText = textView;
        this.errorContainer = linearLayout2;
        this.memberList = linearLayout3;
        this.memberListTitle = textView2;
        this.openInSwitchModeContainer = linearLayout4;
        this.openInSwitchModeTitle = textView3;
        this.openInSwitchModeSummary = textView4;
        this.openInSwitchModeSwitch = openInSwitchModeSwitch;
        this.secondaryButton = button2;
        this.skipApprovalContainer = linearLayout5;
        this.skipApprovalTitle = textView5;
        this.skipApprovalSummary = textView6;
        this.skipApprovalSwitch = skipApprovalSwitch;
    }

    /**
     * Before each lookup, the ID is written into id, so the throw names the first ID that returned
     * null and no later lookup runs. For example, if only secondOptionSwitch is missing, fifteen
     * lookups succeed, the sixteenth fails, and the message names secondOptionSwitch.
     */
    public static SettingsBinding bind(View view) {
        int id = ViewIds.topLayout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = ViewIds.primaryButton;
            Button button = ViewBindings.findChildViewById(view, id);
            if (button != null) {
                // Cast only after topLayout and primaryButton are found, so a root of another type
                // throws a ClassCastException here, not the missing-view exception.
                RelativeLayout relativeLayout2 = (RelativeLayout) view;
                id = ViewIds.optionsScrollView;
                ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                if (scrollView != null) {
                    // The view stored as errorText comes from the optionsTitle ID, and scrollView
                    // comes from optionsScrollView rather than the shared scrollView ID.
                    id = ViewIds.optionsTitle;
                    TextView textView = ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = ViewIds.optionsLayout;
                        LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, id);
                        if (linearLayout2 != null) {
                            // The view from bodyLayout becomes memberList, and the view from
                            // bodyText becomes memberListTitle.
                            id = ViewIds.bodyLayout;
                            LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, id);
                            if (linearLayout3 != null) {
                                id = ViewIds.bodyText;
                                TextView textView2 = ViewBindings.findChildViewById(view, id);
                                if (textView2 != null) {
                                    // The first option's layout, title and summary become
                                    // openInSwitchModeContainer, openInSwitchModeTitle and
                                    // openInSwitchModeSummary.
                                    id = ViewIds.firstOptionLayout;
                                    LinearLayout linearLayout4 = ViewBindings.findChildViewById(view, id);
                                    if (linearLayout4 != null) {
                                        id = ViewIds.firstOptionTitle;
                                        TextView textView3 = ViewBindings.findChildViewById(view, id);
                                        if (textView3 != null) {
                                            id = ViewIds.firstOptionSummary;
                                            TextView textView4 = ViewBindings.findChildViewById(view, id);
                                            if (textView4 != null) {
                                                // The first option's Switch becomes
                                                // openInSwitchModeSwitch. It is checked after its
                                                // summary and before secondaryButton.
                                                id = ViewIds.firstOptionSwitch;
                                                Switch openInSwitchModeSwitch = ViewBindings.findChildViewById(view, id);
                                                if (openInSwitchModeSwitch != null) {
                                                    // secondaryButton is checked between the two option
                                                    // rows. If both it and a second-row view are
                                                    // missing, the message names secondaryButton.
                                                    id = ViewIds.secondaryButton;
                                                    Button button2 = ViewBindings.findChildViewById(view, id);
                                                    if (button2 != null) {
                                                        // The second option's layout, title and summary
                                                        // become skipApprovalContainer,
                                                        // skipApprovalTitle and skipApprovalSummary.
                                                        id = ViewIds.secondOptionLayout;
                                                        LinearLayout linearLayout5 = ViewBindings.findChildViewById(view, id);
                                                        if (linearLayout5 != null) {
                                                            id = ViewIds.secondOptionTitle;
                                                            TextView textView5 = ViewBindings.findChildViewById(view, id);
                                                            if (textView5 != null) {
                                                                id = ViewIds.secondOptionSummary;
                                                                TextView textView6 = ViewBindings.findChildViewById(view, id);
                                                                if (textView6 != null) {
                                                                    // The second option's Switch becomes
                                                                    // skipApprovalSwitch and is the last lookup, so it
                                                                    // is reported only when everything else is present.
                                                                    id = ViewIds.secondOptionSwitch;
                                                                    Switch skipApprovalSwitch = ViewBindings.findChildViewById(view, id);
                                                                    if (skipApprovalSwitch != null) {
                                                                        // Arguments follow the constructor's parameter
                                                                        // order, not the lookup order. The root fills the
                                                                        // first and fourth positions, and the Button from
                                                                        // secondaryButton sits fourteenth, between the first
                                                                        // row's Switch and the second row's layout.
                                                                        return new SettingsBinding(relativeLayout2, linearLayout, button, relativeLayout2, scrollView, textView, linearLayout2, linearLayout3, textView2, linearLayout4, textView3, textView4, openInSwitchModeSwitch, button2, linearLayout5, textView5, textView6, skipApprovalSwitch);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. id still holds that lookup's ID, and getResourceName
        // turns it into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static SettingsBinding inflate(LayoutInflater layoutInflater) {
        // Null parent and false: the view is inflated with no parent and left unattached.
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static SettingsBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view itself when attachToParent is true,
        // so bind always receives the new root rather than the parent. viewGroup must be non-null
        // in that case.
        View inflate = layoutInflater.inflate(LayoutIds.settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRoot() {
        // Same object as containerLayout.
        return this.rootView;
    }
}
