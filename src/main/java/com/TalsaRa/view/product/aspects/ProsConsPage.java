/*
 * Shows a product's pros and cons, taken from the Parcelable "Product" extra, with three radio
 * buttons that filter all, pros or cons. The aspects load asynchronously behind a progress bar.
 * The response stores the list, shows the full list, applies whichever filter is checked, and logs
 * the count. Each filter listener builds a new AspectItemAdapter, wrapped in a FadeInAdapter, over
 * its own subset. An empty subset hides the list and shows the noProCons view instead. Without the
 * extra, the page redirects to the main menu.
 */
package com.TalsaRa.view.product.aspects;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.classes.Aspect;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.animated.adapters.effects.fade.FadeInAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProsConsPage extends PRActivity {
    private Product currProduct;
    /**
     * Stays null until a successful response arrives and stays null after an error. Filters check
     * it with GeneralUtils.isEmpty before iterating.
     */
    private List<Aspect> aspects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_procons_layout);

        Bundle pageData = getIntent().getExtras();

        if (pageData.containsKey("Product")) {
            currProduct = (Product) pageData.getParcelable("Product");

            RadioButton rbAll = (RadioButton) findViewById(R.id.btnProConsAll);
            RadioButton rbPros = (RadioButton) findViewById(R.id.btnPros);
            RadioButton rbCons = (RadioButton) findViewById(R.id.btnCons);
            // All is checked before any listener is attached, so no listener fires at this point.
            // The full list is first shown by the load response.
            rbAll.setChecked(true);
            rbAll.setOnCheckedChangeListener(rbAllListener);
            rbPros.setOnCheckedChangeListener(rbProsListener);
            rbCons.setOnCheckedChangeListener(rbConsListener);

            loadAspects();
        } else {
            redirectToMainMenu();
        }
    }

    private void loadAspects() {
        ShowProgressBar(true);
        currProduct.getAspects(new PrResponseListener<List<Aspect>>() {
                    public void onResponse(List<Aspect> aspectResults) {
                        aspects = aspectResults;
                        // A null result becomes an empty list, so logging and later filter taps
                        // see zero aspects.
                        if (aspects == null)
                            aspects = new ArrayList<Aspect>();

                        ListView lv = (ListView) findViewById(R.id.ProConsList);
                        View emptyView = findViewById(R.id.noProCons);

                        if (GeneralUtils.isEmpty(aspects)) {
                            lv.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            AspectItemAdapter aspectsAdapter =
                                    new AspectItemAdapter(ProsConsPage.this, R.layout.product_procons_item_layout, aspects);
                            FadeInAdapter aspectsAlpha =
                                    new FadeInAdapter(aspectsAdapter);
                            // The fade wrapper is given the list view before it becomes that
                            // view's adapter.
                            aspectsAlpha.setListView(lv);
                            lv.setAdapter(aspectsAlpha);

                            lv.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                        RadioButton rbPros = (RadioButton) findViewById(R.id.btnPros);
                        RadioButton rbCons = (RadioButton) findViewById(R.id.btnCons);
                        // Applies a filter chosen while loading was still running. For example, a
                        // tap on Cons before the response found aspects null and showed the empty
                        // view; this call rebuilds the list with the real cons. All needs no
                        // re-run because the full list was just shown.
                        if (rbPros.isChecked())
                            rbProsListener.onCheckedChanged(rbPros, true);
                        else if (rbCons.isChecked())
                            rbConsListener.onCheckedChanged(rbCons, true);

                        DismissProgressBar();

                        // Runs only on success; the error path logs nothing.
                        logProCons();
                    }
                }
                , new PRErrorListener() {
                    public void onException(Exception ex) {
                        // After an error the empty view is shown, and later filter taps keep
                        // showing it because aspects is still null.
                        DismissProgressBar();

                        ListView lv = (ListView) findViewById(R.id.ProConsList);
                        View emptyView = findViewById(R.id.noProCons);
                        lv.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                , getActivityId());
    }

    private void logProCons() {
        // Counts every aspect loaded, whatever filter is checked.
        int prosconsSize = aspects != null ? aspects.size() : 0;
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put(AnalyticsEvents.PROCONS_COUNT.name(), String.valueOf(prosconsSize));
        currProduct.logAction(AnalyticsEvents.PROCONS_COUNT, eventData);
    }

    private CompoundButton.OnCheckedChangeListener rbAllListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a change to checked does anything; an unchecked event is ignored.
            if (isChecked) {
                View emptyView = findViewById(R.id.noProCons);
                ListView lv = (ListView) findViewById(R.id.ProConsList);

                if (GeneralUtils.isEmpty(aspects)) {
                    lv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    AspectItemAdapter aspectsAdapter =
                            new AspectItemAdapter(getBaseContext(), R.layout.product_procons_item_layout, aspects);
                    FadeInAdapter aspectsAlpha =
                            new FadeInAdapter(aspectsAdapter);
                    aspectsAlpha.setListView(lv);
                    lv.setAdapter(aspectsAlpha);
                    aspectsAdapter.notifyDataSetChanged();

                    lv.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener rbProsListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                List<Aspect> prosList = new ArrayList<Aspect>();
                ListView lv = (ListView) findViewById(R.id.ProConsList);
                if (!GeneralUtils.isEmpty(aspects)) {
                    for (Aspect aspect : aspects) {
                        // Only an explicit true is a pro. For example, values [true, null, false]
                        // give one pro.
                        if (Boolean.TRUE.equals(aspect.getIsPositive())) {
                            prosList.add(aspect);
                        }
                    }
                }

                View emptyView = findViewById(R.id.noProCons);

                if (GeneralUtils.isEmpty(prosList)) {
                    lv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    lv.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    AspectItemAdapter aspectsAdapter =
                            new AspectItemAdapter(ProsConsPage.this.getBaseContext(), R.layout.product_procons_item_layout, prosList);
                    FadeInAdapter aspectsAlpha =
                            new FadeInAdapter(aspectsAdapter);
                    aspectsAlpha.setListView(lv);
                    lv.setAdapter(aspectsAlpha);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener rbConsListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                List<Aspect> consList = new ArrayList<Aspect>();
                ListView lv = (ListView) findViewById(R.id.ProConsList);
                if (!GeneralUtils.isEmpty(aspects)) {
                    for (Aspect aspect : aspects) {
                        // Everything that is not an explicit true is a con, which matches the
                        // adapter's dislike icon. For example, [true, null, false] gives two cons.
                        if (!Boolean.TRUE.equals(aspect.getIsPositive())) {
                            consList.add(aspect);
                        }
                    }
                }

                View emptyView = findViewById(R.id.noProCons);

                if (GeneralUtils.isEmpty(consList)) {
                    lv.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                } else {
                    // The list is made visible before its new adapter is set, the reverse of the
                    // order in the All listener.
                    lv.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    AspectItemAdapter aspectsAdapter =
                            new AspectItemAdapter(ProsConsPage.this.getBaseContext(), R.layout.product_procons_item_layout, consList);
                    FadeInAdapter aspectsAlpha =
                            new FadeInAdapter(aspectsAdapter);
                    aspectsAlpha.setListView(lv);
                    lv.setAdapter(aspectsAlpha);
                }
            }
        }
    };

}
