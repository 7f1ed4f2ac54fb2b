/*
 * Backs a type-ahead dropdown of bank names and looks banks up by name, code or extended id.
 * getView renders each entry of banks into a recycled row. BankFilter copies banks into
 * filterSource on its first run and searches that copy on every later run. publishResults then
 * refills banks in place with the matches, so after a filter runs, getCount and findBankByName see
 * only the last matched set.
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

/**
 * @Description: 输入查询银行
 */
public class BankSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * The list passed to the constructor; publishResults clears and refills this same list, so the
     * caller's list changes too.
     */
    private List<BankInfo> banks;
    private Context context;
    private BankFilter filter;
    /**
     * A non-empty constraint returns at most this many matches, the first 5 in list order; an
     * empty constraint has no cap.
     */
    private int maxResults = 5;
    /**
     * Full snapshot of banks taken on the first filter run, so narrowing banks never shrinks what
     * later searches can match.
     */
    private ArrayList<BankInfo> filterSource;

    public BankSearchAdapter(Context context, List<BankInfo> banks) {
        this.banks = banks;
        this.context = context;
    }

    public BankInfo findBankByName(String bankName) {
        try {
            // Exact, case-sensitive match where the first equal entry wins; an exception in the
            // loop, such as an entry with a null name, is caught and null is returned.
            if (!CommonUtil.isEmpty(bankName) && (banks != null && banks.size() > 0)) {
                int size = banks.size();
                for (int i = 0; i < size; i++) {
                    BankInfo bankInfo = banks.get(i);
                    if (bankInfo.getBankName().equals(bankName)) {
                        return bankInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches BankInfoManager's list, not this adapter's banks. Each bank's code is tried before
     * its extended id, so the first bank matching either is returned; the arguments are trimmed,
     * the stored values are not.
     */
    public BankInfo findBankByCodeOrExtendId(String temp_code, String temp_extend) {
        List<BankInfo> bankInfos = BankInfoManager.getInstance().getBankNames();
        if (bankInfos != null && bankInfos.size() > 0) {
            for (BankInfo bankInfo : bankInfos) {
                if (!CommonUtil.isEmpty(temp_code) && bankInfo.getBankCode().equals(temp_code.trim())) {
                    return bankInfo;
                }
                if (!CommonUtil.isEmpty(temp_extend) && bankInfo.getBank_extend_id().equals(temp_extend.trim())) {
                    return bankInfo;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return banks == null ? 0 : banks.size();
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameHolder nameHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.autocomplex_textview_adapter,
                    null);
            nameHolder = new NameHolder();
            nameHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(nameHolder);
        } else {
            nameHolder = (NameHolder) convertView.getTag();
        }
        BankInfo bankInfo = banks.get(position);
        if (!CommonUtil.isEmpty(bankInfo.getBankName())) {
            nameHolder.nameView.setText(bankInfo.getBankName());
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BankFilter();
        }
        return filter;
    }

    private class BankFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (filterSource == null) {
                filterSource = new ArrayList<BankInfo>(banks);
            }
            // No constraint returns the whole snapshot, which restores the full list.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<BankInfo> list = filterSource;
                results.values = list;
                results.count = list.size();
            } else {
                constraint.toString().toLowerCase();
                ArrayList<BankInfo> values = filterSource;

                int count = values.size();
                ArrayList<BankInfo> newValues = new ArrayList<BankInfo>();

                for (int i = 0; i < count; i++) {
                    BankInfo value = values.get(i);
                    String name = value.getBankName();
                    // Substring match on the constraint as typed; the scan stops once maxResults
                    // matches are collected.
                    if (!CommonUtil.isEmpty(name) && name.contains(constraint.toString())) {
                        if (newValues.size() < maxResults) {
                            newValues.add(values.get(i));
                        } else {
                            break;
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results == null) {
                return;
            }
            List<BankInfo> values = (List<BankInfo>) results.values;
            if (banks == null) {
                banks = new ArrayList<BankInfo>();
            }
            // Only a non-empty result replaces the shown list; an empty one leaves banks untouched
            // and invalidates the view.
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

    static class NameHolder {
        public TextView nameView;
    }
}
