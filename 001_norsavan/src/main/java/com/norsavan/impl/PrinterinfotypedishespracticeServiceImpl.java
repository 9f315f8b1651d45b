/*
 * Registers PrinterinfotypedishespracticeService as a Spring service bean; the class has no fields
 * or methods.
 */
package com.norsavan.impl;

import com.norsavan.service.PrinterinfotypedishespracticeService;

import org.springframework.stereotype.Service;

@Service
public class PrinterinfotypedishespracticeServiceImpl implements PrinterinfotypedishespracticeService {

}
