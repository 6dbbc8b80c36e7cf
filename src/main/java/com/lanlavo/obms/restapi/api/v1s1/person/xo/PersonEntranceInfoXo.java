/*
 * Carries the entrance part of a person: vehicles, parking space quotas, and two switches for
 * quotas and entrance groups. Each VehicleXo holds a plate, brand, color and remark, plus the
 * entrance groups it belongs to, kept both as EntranceVehicleGroup objects and as id strings. The
 * list getters return the stored lists themselves, so a caller can edit the vehicles or quotas in
 * place.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import java.util.List;

/**
 * Vehicles and parking space quotas of a person.
 */
public class PersonEntranceInfoXo {

    private List<VehicleXo> vehicles;
    private List<ParkingSpaceQuota> parkingSpaceQuotas;
    /**
     * Both switches are strings and can only be set here.
     */
    private String enableParkingSpaceQuota;
    private String enableEntranceGroup;

    public List<VehicleXo> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<VehicleXo> vehicles) {
        this.vehicles = vehicles;
    }

    public List<ParkingSpaceQuota> getParkingSpaceQuotas() {
        return parkingSpaceQuotas;
    }

    public void setParkingSpaceQuotas(List<ParkingSpaceQuota> parkingSpaceQuotas) {
        this.parkingSpaceQuotas = parkingSpaceQuotas;
    }

    public void setEnableParkingSpaceQuota(String enableParkingSpaceQuota) {
        this.enableParkingSpaceQuota = enableParkingSpaceQuota;
    }

    public void setEnableEntranceGroup(String enableEntranceGroup) {
        this.enableEntranceGroup = enableEntranceGroup;
    }

    /**
     * A vehicle of a person and its entrance groups per parking lot.
     */
    public static class VehicleXo {

        /**
         * The id can only be set. The plate number is the vehicle field that can be both read and
         * set.
         */
        private String id;
        private String plateNo;
        private String vehicleBrand;
        private String vehicleColor;
        private String remark;
        /**
         * entranceGroups and entranceGroupIds are separate fields, so setting one does not fill
         * the other.
         */
        private List<EntranceVehicleGroup> entranceGroups;
        private List<String> entranceGroupIds;

        public void setId(String id) {
            this.id = id;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public void setPlateNo(String plateNo) {
            this.plateNo = plateNo;
        }

        public void setVehicleBrand(String vehicleBrand) {
            this.vehicleBrand = vehicleBrand;
        }

        public void setVehicleColor(String vehicleColor) {
            this.vehicleColor = vehicleColor;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<EntranceVehicleGroup> getEntranceGroups() {
            return entranceGroups;
        }

        public void setEntranceGroups(List<EntranceVehicleGroup> entranceGroups) {
            this.entranceGroups = entranceGroups;
        }

        public List<String> getEntranceGroupIds() {
            return entranceGroupIds;
        }
    }
}
