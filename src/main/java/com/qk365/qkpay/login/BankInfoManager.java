package com.qk365.qkpay.login;

import android.content.Context;
import android.text.TextUtils;

import com.qk365.qkpay.entity.BankInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The banks and branches of the CSV assets, read once and kept for every screen. Both files are
 * UTF-8 without a header, one entry a line, comma separated in the order of BankInfo's
 * constructors: bankName.csv "id,bankCode,bankName,bankExtendId" and bankbranches.csv
 * "bankCode,bankName,bankExtendId,branchName,branchCode,fullname". Branches are grouped by the
 * bank extend id, the bank type code a branch search is narrowed with.
 */
public class BankInfoManager {
    /** Set by a loader just before it reads bankName.csv: the banks read are sorted by name. */
    public static volatile boolean bankNameSortEnabled;
    /** Set by a loader just before it reads bankbranches.csv: the branches read are sorted by name. */
    public static volatile boolean branchSortEnabled;

    private static final BankInfoManager instance = new BankInfoManager();
    private static volatile Map<Integer, List<BankInfo>> bankGroups = new HashMap<>();

    private volatile List<BankInfo> bankNames;
    private volatile List<BankInfo> bankBranches;

    private BankInfoManager() {
    }

    public static BankInfoManager getInstance() {
        return instance;
    }

    public boolean hasEnoughBankNames() {
        return bankNames != null && !bankNames.isEmpty();
    }

    /** A copy of its own for each caller: the search adapters empty and refill the list they are given. */
    public List<BankInfo> getBankNames() {
        return copy(bankNames);
    }

    public void setBankNames(List<BankInfo> bankNames) {
        this.bankNames = copy(bankNames);
    }

    public boolean hasEnoughBranches() {
        return bankBranches != null && !bankBranches.isEmpty();
    }

    /** A copy of its own for each caller, as getBankNames. */
    public List<BankInfo> getBankBranches() {
        return copy(bankBranches);
    }

    /** Keeps a copy of the branches and groups them by bank extend id; one without a numeric id is in no group. */
    public void setBankBranches(List<BankInfo> bankBranches) {
        this.bankBranches = copy(bankBranches);
        Map<Integer, List<BankInfo>> groups = new HashMap<>();
        if (bankBranches != null) {
            for (BankInfo branch : bankBranches) {
                try {
                    int typeCode = Integer.parseInt(branch.getBank_extend_id().trim());
                    List<BankInfo> group = groups.get(typeCode);
                    if (group == null) {
                        group = new ArrayList<>();
                        groups.put(typeCode, group);
                    }
                    group.add(branch);
                } catch (RuntimeException e) {
                    // no bank type: the branch is found only by an unnarrowed search
                }
            }
        }
        bankGroups = groups;
    }

    private static List<BankInfo> copy(List<BankInfo> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /** The branches of each bank, keyed by bank extend id. */
    public static Map<Integer, List<BankInfo>> getBankGroups() {
        return bankGroups;
    }

    /**
     * Reads the named CSV asset. Lines of another column count, or with a bank id that is no
     * number, are skipped. Null if the asset can't be read or the loading thread is interrupted.
     */
    public List<BankInfo> loadBankListFromAssets(Context context, String csv) {
        List<BankInfo> list = new ArrayList<>();
        boolean branches = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(csv), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                String[] cols = line.replace("\uFEFF", "").split(",", -1);
                for (int i = 0; i < cols.length; i++) {
                    cols[i] = cols[i].trim();
                }
                if (cols.length == 4) {
                    try {
                        list.add(new BankInfo(cols[0], cols[1], cols[2], cols[3]));
                    } catch (NumberFormatException e) {
                        // not a bank line
                    }
                } else if (cols.length == 6) {
                    branches = true;
                    list.add(new BankInfo(cols[0], cols[1], cols[2], cols[3], cols[4], cols[5]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (branches ? branchSortEnabled : bankNameSortEnabled) {
            final boolean byBranch = branches;
            final Collator collator = Collator.getInstance(Locale.CHINA);
            Collections.sort(list, new Comparator<BankInfo>() {
                @Override
                public int compare(BankInfo a, BankInfo b) {
                    return collator.compare(nameOf(a, byBranch), nameOf(b, byBranch));
                }
            });
        }
        return list;
    }

    private static String nameOf(BankInfo info, boolean branch) {
        String name = branch ? info.getBranchName() : info.getBankName();
        return name == null ? "" : name;
    }

    /** The text without what an input method may slip in: only letters, digits and brackets stay. */
    public static String stripInvalidChars(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{L}\\p{N}()（）]", "");
    }

    /** The drawable named app_bank_&lt;code&gt;, or 0 when the bank has no icon of its own. */
    public static int getBankIconResId(Context context, String bankCode) {
        if (TextUtils.isEmpty(bankCode) || TextUtils.isEmpty(bankCode.trim())) {
            return 0;
        }
        String name = "app_bank_" + bankCode.trim().toLowerCase(Locale.US);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
