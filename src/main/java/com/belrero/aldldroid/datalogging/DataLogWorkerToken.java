package com.belrero.aldldroid.datalogging;

/**
 * Empty marker type taken as a parameter by the LoggerWorker constructor.
 * 
 */
class DataLogWorkerToken {
    /**
     * Carries no state. LoggerWorker ignores it, and DataLogger passes null.
     */
    DataLogWorkerToken(){
    }
}
