package org.norrevel.r4a.jobs;

/**
 * Posts the farmer's JSON to "farmer/edit".
 */
public class EditFarmerJob extends FarmerJob {

    public EditFarmerJob(String json) {
        super("farmer/edit", json);
    }
}
