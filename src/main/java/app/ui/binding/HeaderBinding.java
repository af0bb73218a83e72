/*
 * Binds the header layout's child views to typed fields. inflate or inflateAndAttach inflates
 * LayoutIds.header and passes the root to bind. bind looks up six required IDs in a fixed order,
 * starting with headerLayout, and builds the binding only when all are present. The RelativeLayout
 * root fills both rootView and containerLayout. The first missing ID raises a NullPointerException
 * that names it.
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
import android.widget.TextView;

public final class HeaderBinding {
    public final Button actionButton;
    public final RelativeLayout containerLayout;
    public final LinearLayout contentLayout;
    public final LinearLayout headerLayout;
    public final RelativeLayout rootView;
    public final Button secondaryButton;
    public final ScrollView scrollView;
    /**
     * Filled from the headerText view. contentLayout comes from topLayout and actionButton from
     * primaryButton.
     */
    public final TextView titleText;

    public HeaderBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, TextView textView, LinearLayout linearLayout2, Button button, RelativeLayout relativeLayout2, Button button2, ScrollView scrollView) {
        this.rootView = relativeLayout;
        this.headerLayout = linearLayout;
        this.titleText = textView;
        this.contentLayout = linearLayout2;
        this.actionButton = button;
        this.containerLayout = relativeLayout2;
        this.secondaryButton = button2;
        this.scrollView = scrollView;
    }

    /**
     * id is set before each lookup, so the throw reports the first ID that is missing. For
     * example, if topLayout is absent, headerLayout and headerText succeed, the third lookup
     * fails, and primaryButton, secondaryButton and scrollView are not checked.
     */
    public static HeaderBinding bind(View view) {
        int id = ViewIds.headerLayout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = ViewIds.headerText;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = ViewIds.topLayout;
                LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null) {
                    id = ViewIds.primaryButton;
                    Button button = ViewBindings.findChildViewById(view, id);
                    if (button != null) {
                        // The cast comes only after four successful lookups, so a root that is not
                        // a RelativeLayout throws a ClassCastException here rather than the
                        // missing-view message.
                        RelativeLayout relativeLayout2 = (RelativeLayout) view;
                        id = ViewIds.secondaryButton;
                        Button button2 = ViewBindings.findChildViewById(view, id);
                        if (button2 != null) {
                            id = ViewIds.scrollView;
                            ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                            if (scrollView != null) {
                                // The root goes in the first and sixth positions, so rootView and
                                // containerLayout are one object.
                                return new HeaderBinding(relativeLayout2, linearLayout, textView, linearLayout2, button, relativeLayout2, button2, scrollView);
                            }
                        }
                    }
                }
            }
        }
        // Runs only after a null lookup; getResourceName converts the ID still held in id into a
        // readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static HeaderBinding inflate(LayoutInflater layoutInflater) {
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static HeaderBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToRoot false, then adds the view itself if attachToParent is true,
        // so bind gets the inflated root. viewGroup must be non-null in that case.
        View inflate = layoutInflater.inflate(LayoutIds.header, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Same object as containerLayout.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
