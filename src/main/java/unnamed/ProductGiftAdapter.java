/*
 * Shows a list of gift products, each row showing the product name. Tapping a row opens the
 * product detail screen with that product's id.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.ProductDetailActivity;
import com.netease.gamecenter.data.Product;

import java.util.List;

public class ProductGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Product> products;
    private Activity activity;

    /**
     * The list is stored without notifying the adapter, so the caller must trigger a refresh after
     * setting it.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public ProductGiftAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root gets no layout params from the RecyclerView.
        View view = View.inflate(parent.getContext(), R.layout.item_game_gift,null);
        return new GiftHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GiftHolder) {
            GiftHolder giftHolder = (GiftHolder) holder;
            final Product product = products.get(position);
            giftHolder.nameView.setText(product.name);
            giftHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    // Only the product id is passed, under the pid extra.
                    intent.putExtra("pid", product.id);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setProducts is
        // called.
        return products == null ? 0 : products.size();
    }

    class GiftHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        GiftHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.game_gift_text);
        }
    }
}
