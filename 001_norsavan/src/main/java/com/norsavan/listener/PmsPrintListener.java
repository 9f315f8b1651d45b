/*
 * Hands the info id from each PmsPrintEvent to PmsPrinterService so the print job is sent off the
 * publishing thread.
 */
package com.norsavan.listener;

import com.norsavan.event.PmsPrintEvent;
import com.norsavan.service.PmsPrinterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class PmsPrintListener {

    private static final Logger log = LoggerFactory.getLogger(PmsPrintListener.class);

    @Autowired
    private PmsPrinterService pmsPrinterService;

    @Async
    @EventListener
    public void handlePmsPrinter(PmsPrintEvent event) {
        // Only the info id is passed on; PmsPrinterService is left to look up what gets printed.
        pmsPrinterService.send(event.getInfoId());
    }
}
