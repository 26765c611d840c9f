package app.core

/** What IDocConvertService.exportPages exports pages from; its members come with PageExporter. */
interface PageSource
