/*
 * Shows one product inside content_frame. onCreate inflates product_details there and then calls
 * populateView. onNewIntent swaps in the new intent and calls populateView again, so the same
 * screen can switch products. populateView stores the product in mProduct, and the exhibitor click
 * listener reads that field when it is tapped.
 */
package a2z.Mobile.BaseMultiEvent.products;

import a2z.Mobile.BaseMultiEvent.Classes.Product;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One product, by the "productId" extra: its name, the exhibitor that shows it (tap -> that
 * exhibitor's profile) and its description. An unknown product closes the screen.
 */
public class ProductDetailsActivity extends BaseActivity {

    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
        parent.addView(getLayoutInflater().inflate(R.layout.product_details, parent, false));
        populateView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        populateView();
    }

    private void populateView() {
        // Any Number is accepted, whether the caller stored an int or a long. A missing extra or
        // one of another type gives null.
        Object productId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("productId");
        mProduct = productId instanceof Number ? new Product(((Number) productId).intValue()) : null;
        // A missing id or a product id of 0 cancels and closes the screen. The return keeps the
        // views from being filled.
        if (mProduct == null || mProduct.getProductId() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The result is OK only once a product with a nonzero id was built.
        setResult(RESULT_OK);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mProduct.getProductName());
        }
        ((TextView) findViewById(R.id.product_details_name)).setText(mProduct.getProductName());

        TextView exhibitor = (TextView) findViewById(R.id.product_details_exhibitor);
        // An empty exhibitor name hides the line, but its text is still set.
        exhibitor.setVisibility(TextUtils.isEmpty(mProduct.getExhibitorName()) ? View.GONE : View.VISIBLE);
        // For example, exhibitor "Exhibitor A" with booth "1203" gives "Exhibitor A (Booth:
        // 1203)".
        exhibitor.setText(mProduct.getExhibitorName() + " (Booth: " + mProduct.getBoothLabel() + ")");
        exhibitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, ExhibitorProfileActivity.class);
                intent.putExtra("BoothID", mProduct.getBoothId());
                intent.putExtra("Referrer", "ProductDetails");
                // REORDER_TO_FRONT brings an exhibitor profile already in the task to the front
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        TextView description = (TextView) findViewById(R.id.product_details_description);
        description.setVisibility(TextUtils.isEmpty(mProduct.getProductDescription()) ? View.GONE : View.VISIBLE);
        description.setText(mProduct.getProductDescription());
    }
}
