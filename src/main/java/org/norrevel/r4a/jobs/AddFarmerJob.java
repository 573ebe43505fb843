package org.norrevel.r4a.jobs;

/**
 * Posts the farmer's JSON to "farmer/add".
 */
public class AddFarmerJob extends FarmerJob {

    public AddFarmerJob(String json) {
        super("farmer/add", json);
    }
}
