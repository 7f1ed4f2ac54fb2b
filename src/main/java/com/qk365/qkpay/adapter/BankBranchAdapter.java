/*
 * Backs an autocomplete list of bank branches, matching typed text against branch names and
 * returning at most 10 hits. On the first filter pass the current `banks` list is copied into
 * `allBanks`, and later searches run against that copy. When a numeric `bankTypeCode` is set, the
 * search runs over that bank's group from `BankInfoManager` instead of the copy, so the code must
 * be set before typing to narrow results. `publishResults` clears and refills the `banks` list
 * object in place, and `getView` renders from it. `province` and `bankTypeCode` are static, so
 * every instance shares the values last set.
 */
package com.qk365.qkpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.BankInfo;
import com.qk365.qkpay.login.BankInfoManager;

import java.util.ArrayList;
import java.util.List;

public class BankBranchAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so calling setProvince on any instance changes the value seen by all instances.
     */
    public static String province;
    /**
     * Read by performFiltering on each pass; static, so the last value set by any instance applies
     * to every filter.
     */
    public static String bankTypeCode;
    /**
     * Numeric copy of bankTypeCode; it keeps its previous value when the code does not parse.
     */
    private static int bankTypeId;
    /**
     * Upper bound on matches returned by filterBranches; the 11th and later matches are dropped.
     */
    private int maxResults = 10;
    private BankBranchFilter bankFilter;
    private List<BankInfo> banks; // 过滤后的支行列表
    /**
     * Filled once, from banks, on the first filter pass and never refreshed afterwards.
     */
    private List<BankInfo> allBanks;  // 所有的支行列表

    private Context context;

    /**
     * The list reference is kept, not copied, so publishResults later clears and refills the
     * caller's own list.
     */
    public BankBranchAdapter(List<BankInfo> banks, Context context) {
        this.banks = banks;
        this.context = context;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setBankTypeCode(String bankTypeCode) {
        this.bankTypeCode = bankTypeCode;
        // A non-numeric code such as "abc" only prints the stack trace; bankTypeCode still holds
        // "abc", but bankTypeId is left unchanged.
        try {
            bankTypeId = Integer.parseInt(bankTypeCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Null-safe, so an adapter built with a null list shows no rows.
        return banks == null ? 0 : banks.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; position must be below getCount().
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchViewHolder holder = null;
        // Recycled rows reuse their holder; only new rows inflate the layout and look up the
        // TextView.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.autocomplex_textview_adapter2, null);
            holder = new BranchViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (BranchViewHolder) convertView.getTag();
        }

        BankInfo bankInfo = banks.get(position);
        // An empty branch name writes "" so a recycled row does not keep the previous branch's
        // text.
        if(!CommonUtil.isEmpty(bankInfo.getBranchName())){
            holder.nameView.setText(bankInfo.getBranchName());
        } else {
            holder.nameView.setText("");
        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so each call returns the same filter and its state.
        if (bankFilter == null) {
            bankFilter = new BankBranchFilter();
        }
        return bankFilter;
    }

    static class BranchViewHolder {
        public TextView nameView;
    }

    /**
     * 通过支行的名称进行模糊过滤的过滤器
     *
     */
    private class BankBranchFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // The snapshot is taken before publishResults ever rewrites banks, so it holds the
            // unfiltered list that all later searches use.
            if (allBanks == null) {
                allBanks = new ArrayList<BankInfo>(banks); // saves the original data in allBanks
            }
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                result.values = allBanks;
                // An empty or null query restores the full snapshot rather than an empty list.
                result.count = allBanks.size();
            } else {
                // We perform filtering operation
                List<BankInfo> originalBanks = allBanks;
                List<BankInfo> nBanks = new ArrayList<BankInfo>();
                if (originalBanks != null && originalBanks.size() > 0) {
                    String code = bankTypeCode;
                    // With a numeric code, e.g. "102", the search covers only group 102 from
                    // BankInfoManager, not the snapshot; a null group yields no matches because
                    // filterBranches returns an empty list.
                    if(!CommonUtil.isEmpty(code) && isIntCode(code)){
                        // 选择银行之后再搜索，可以减少范围
                        List<BankInfo> bankList = (List<BankInfo>) BankInfoManager.getBankGroups().get(Integer.parseInt(code));

                        // 过滤银行支行名称中包含过滤内容的支行名称
                        List<BankInfo> filterBanks = filterBranches(constraint.toString().trim(), bankList);
                        nBanks.addAll(filterBanks);
                    }else{
                        // With no usable code the search covers the whole snapshot.
                        List<BankInfo> filterBanks = filterBranches(constraint.toString().trim(), originalBanks);
                        nBanks.addAll(filterBanks);
                    }
                }
                result.values = nBanks;
                result.count = nBanks.size();
            }

            return result;
        }

        /**
         * True only when Integer.parseInt accepts the code, so "102" passes and "10a" or " 102"
         * fail.
         */
        private boolean isIntCode(String code) {
            try {
                Integer.parseInt(code);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * 通过原所有支行列表，过滤满足条件的支行列表
         *
         * @param key
         *            搜索条件
         * @param originalBanks
         *            原所有支行列表
         * @return 满足条件的支行列表
         */
        private List<BankInfo> filterBranches(String key, List<BankInfo> originalBanks) {
            // Matching is a case-sensitive substring test against the trimmed query, in list
            // order.
            List<BankInfo> nBanks = new ArrayList<BankInfo>();
            if (originalBanks != null && originalBanks.size() > 0) {
                for (BankInfo bank : originalBanks) {
                    // The size check runs before each element, so the result never exceeds
                    // maxResults; with 25 matches, the first 10 in list order come back.
                    if (nBanks.size() >= maxResults) {
                        return nBanks;
                    }
                    if (!CommonUtil.isEmpty(bank.getBranchName())
                            && bank.getBranchName().contains(key)) {
                        nBanks.add(bank);
                    }
                }
            }

            return nBanks;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // A null result leaves the displayed list untouched.
            if (results == null) {
                return;
            }

            List<BankInfo> values = (List<BankInfo>) results.values;
            // A null banks list is replaced so that addAll below has a target.
            if (banks == null) {
                banks = new ArrayList<BankInfo>();
            }

            // Only a non-empty result replaces the rows. An empty result leaves banks holding the
            // previous rows and just invalidates the view.
            if (values != null && values.size() > 0) {
                if (banks.size() > 0) {
                    banks.clear();
                }
                banks.addAll(values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
