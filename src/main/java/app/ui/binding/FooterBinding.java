/*
 * Binds the footer layout's child views to typed fields. inflate or inflateAndAttach inflates
 * LayoutIds.footer and passes the root to bind. bind looks up six required IDs in a fixed order
 * and builds the binding only if all are found. The RelativeLayout root fills both rootView and
 * containerLayout. The first missing ID throws a NullPointerException that names it.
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

public final class FooterBinding {
    public final LinearLayout bodyLayout;
    public final RelativeLayout containerLayout;
    public final Button primaryButton;
    public final RelativeLayout rootView;
    public final Button secondaryButton;
    public final ScrollView scrollView;
    public final LinearLayout topLayout;
    /**
     * Filled from the bodyText view.
     */
    public final TextView titleText;

    public FooterBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, Button button, RelativeLayout relativeLayout2, LinearLayout linearLayout2, TextView textView, Button button2, ScrollView scrollView) {
        this.rootView = relativeLayout;
        this.topLayout = linearLayout;
        this.primaryButton = button;
        this.containerLayout = relativeLayout2;
        this.bodyLayout = linearLayout2;
        this.titleText = textView;
        this.secondaryButton = button2;
        this.scrollView = scrollView;
    }

    /**
     * id is updated before every lookup, so the failing ID is the one reported. For example, if
     * the layout lacks secondaryButton, four lookups succeed, the fifth fails, scrollView is never
     * checked, and the message names secondaryButton.
     */
    public static FooterBinding bind(View view) {
        int id = ViewIds.topLayout;
        LinearLayout linearLayout = ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = ViewIds.primaryButton;
            Button button = ViewBindings.findChildViewById(view, id);
            if (button != null) {
                // Cast only after the first two lookups succeed, so a root of another type throws
                // a ClassCastException here instead.
                RelativeLayout relativeLayout2 = (RelativeLayout) view;
                id = ViewIds.bodyLayout;
                LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null) {
                    id = ViewIds.bodyText;
                    TextView textView = ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = ViewIds.secondaryButton;
                        Button button2 = ViewBindings.findChildViewById(view, id);
                        if (button2 != null) {
                            id = ViewIds.scrollView;
                            ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                            if (scrollView != null) {
                                // The root is passed twice, so rootView and containerLayout are
                                // the same object.
                                return new FooterBinding(relativeLayout2, linearLayout, button, relativeLayout2, linearLayout2, textView, button2, scrollView);
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a null lookup; id still holds that ID for getResourceName.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FooterBinding inflate(LayoutInflater layoutInflater) {
        return inflateAndAttach(layoutInflater, null, false);
    }

    public static FooterBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToRoot false and attaches manually when asked, so bind receives the
        // new root. With attachToParent true, viewGroup must be non-null.
        View inflate = layoutInflater.inflate(LayoutIds.footer, viewGroup, false);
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
