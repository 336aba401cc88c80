/*
 * Shows one shop product's title, description and price from the Inventory in product, all looked
 * up by a single product id string, and sets up the one buy button. If that product is already
 * purchased, the button only goes back. Otherwise it goes back on a first visit and starts the
 * purchase through the host in every other case. With no Inventory, the screen shows an inventory
 * error and a button that only goes back.
 */
package net.garvilia.app.gpscheater.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.garvilia.app.gpscheater.R;
import net.garvilia.app.gpscheater.billing.Inventory;

// This fragment shows details about one item in the shop
public final class ShopFragment extends BaseFragment {
    Menu menu = null;

    // The selected product from the shop
    public Inventory product = null;

    // For buying and bought product for purchasable items
    Button buyButton = null;




    // Creates the view
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop, container, false);
        buyButton = (Button) v.findViewById(R.id.shop_buy_btn);
        // product must be set before the view is built, since it is read only here. Each label
        // calls getSkuDetails again with the same id, and that id must match the one given to
        // hasPurchase and launchPurchase so the screen describes the product that is sold.
        if (product != null) {
            ((TextView) v.findViewById(R.id.shop_item_title_label)).setText(product.getSkuDetails("5y8ctspfqn_7c478r6w.sn").title);
            ((TextView) v.findViewById(R.id.shop_item_desc_label)).setText(product.getSkuDetails("5y8ctspfqn_7c478r6w.sn").description);
            ((TextView) v.findViewById(R.id.shop_item_price_label)).setText(product.getSkuDetails("5y8ctspfqn_7c478r6w.sn").price);
            if (product.hasPurchase("5y8ctspfqn_7c478r6w.sn")) {
                buyButton.setText(getString(R.string.shop_card_bought_title));
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        getActivity().onBackPressed();
                    }
                });
            } else {
                // Looks up the same shop_buy_btn view as buyButton, so updatePurchaseButton later
                // changes this button's text.
                Button btn = (Button) v.findViewById(R.id.shop_buy_btn);
                btn.setText(getString(R.string.shop_card_buy_title));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // isFirstVisit is checked when the button is clicked, not when the view
                        // was built.
                        if (host.getSettings().isFirstVisit()) {
                            getActivity().onBackPressed();
                        } else {
                            host.launchPurchase("5y8ctspfqn_7c478r6w.sn");
                        }
                    }
                });
            }
        } else {
            ((TextView) v.findViewById(R.id.shop_item_title_label)).setText("");
            ((TextView) v.findViewById(R.id.shop_item_desc_label)).setText(getString(R.string.toast_inv_error));
            ((TextView) v.findViewById(R.id.shop_item_price_label)).setText("");
            // With no product, the button shows the bought title and only goes back, so no
            // purchase can start from this state.
            Button btn = (Button) v.findViewById(R.id.shop_buy_btn);
            btn.setText(getString(R.string.shop_card_bought_title));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        host.updateTitle(getString(R.string.title_iab));
        return v;
    }

    // Creates the fragment
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Creates the Menu
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    // Handles menu clicks
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Updates the text of the buy button
    public void updatePurchaseButton () {
        // Changes only the label, not the click listener set in onCreateView, and does nothing
        // while the fragment has no activity.
        if ( this.getActivity() != null ) {
            if ( host.getSettings().isFirstVisit() ) {
                buyButton.setText(getString(R.string.shop_card_bought_title));
            } else {
                buyButton.setText(getString(R.string.shop_card_buy_title));
            }
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.k();
    }

}
