/*
 * Deletes DeviceDetail rows through ORMLite. When a firmware-info DAO was supplied, it first
 * deletes the FirmwareInfo rows held in each device's software-update collection. Only the
 * four-argument constructor sets that DAO. With any other constructor the cascade is skipped and
 * only the device rows are removed.
 */
package com.zenlenex.feconnect.bt.database.dao;

import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Collection;

/**
 * DeviceDetailDao contains methods to query for data and clear all data in Device and Firmware info table.
 */
public class DeviceDetailDao extends BaseDaoImpl<DeviceDetail, Integer> {

    /**
     * Null unless the constructor that takes a firmware DAO was used. Both delete overloads check
     * it before cascading.
     */
    Dao<FirmwareInfo, String> mFirmwareInfoDao;               // Firmware dao to clean up firmware info

    public DeviceDetailDao(Class<DeviceDetail> dataClass) throws SQLException {
        super(dataClass);
    }

    public DeviceDetailDao(ConnectionSource connectionSource,
                           Class<DeviceDetail> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DeviceDetailDao(ConnectionSource connectionSource,
                           DatabaseTableConfig<DeviceDetail> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Only this constructor enables the cascade to FirmwareInfo rows.
     */
    public DeviceDetailDao(ConnectionSource connectionSource,
                           Class<DeviceDetail> dataClass,
                           Dao<FirmwareInfo, String> firmwareInfoDao) throws SQLException {
        super(connectionSource, dataClass);
        mFirmwareInfoDao = firmwareInfoDao;
    }

    @Override
    public int delete(DeviceDetail deviceDetail) throws SQLException {
        // Child rows go first, then the device row. If the firmware delete throws, the exception
        // propagates and the device row is not deleted.
        if (deviceDetail.getSoftwareUpdates() != null && mFirmwareInfoDao != null) {
            mFirmwareInfoDao.delete(deviceDetail.getSoftwareUpdates());
        }
        return super.delete(deviceDetail);
    }

    @Override
    public int delete(Collection<DeviceDetail> devices) throws SQLException {
        // Firmware rows are cascaded one device at a time, then all devices are removed in a
        // single base-class call. An empty collection goes straight to the base delete.
        for (DeviceDetail deviceDetail : devices) {
            if (deviceDetail.getSoftwareUpdates() != null && mFirmwareInfoDao != null) {
                mFirmwareInfoDao.delete(deviceDetail.getSoftwareUpdates());
            }
        }
        return super.delete(devices);
    }
}
