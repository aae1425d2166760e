package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.BAShield;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Return shielded data
 */
public class BAResponseGGMF extends ABSResponse {
    private ArrayList<BAShield> shieldList;

    private static final String data = "Data";


    public BAResponseGGMF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
        shieldList = new ArrayList<>();

        // Entries are separated by '|', each entry holds the group ID and the type separated by ';'
        String ss = response.getProp(data);
        if (ss == null || ss.isEmpty()) {
            return;
        }
        List<String> data = new ArrayList<>();
        // Example: "12;1|34;0" gives group 12 with type 1 and group 34 with type 0. Every entry
        // needs ';' followed by an integer, or indexing or parsing throws.
        data.addAll(Arrays.asList(ss.split("\\|")));


        for (String str : data) {
            BAShield bean = new BAShield();
            String[] dataArr = str.split(";");
            bean.setGroupID(dataArr[0]);
            bean.setBlockType(Integer.valueOf(dataArr[1]));
            shieldList.add(bean);
        }
    }

    /**
     * Returns a list of blocked data, each containing the group ID and the type
     *
     * @return shielded data
     */
    public ArrayList<BAShield> getShieldList() {
        return shieldList;
    }
}
